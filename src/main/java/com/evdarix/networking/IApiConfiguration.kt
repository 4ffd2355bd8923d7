package com.evdarix.networking

import com.evdarix.networking.v4.configuration.IApiV4Configuration
import com.evdarix.networking.v5.configuration.IApiV5Configuration

/**
 * Everything the V4 and V5 clients read from the program's configuration; [ApiConfiguration]
 * holds the defaults.
 */
interface IApiConfiguration : IApiV4Configuration, IApiV5Configuration
