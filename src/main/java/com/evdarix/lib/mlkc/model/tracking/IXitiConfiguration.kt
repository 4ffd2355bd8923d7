package com.evdarix.lib.mlkc.model.tracking

/**
 * The Xiti (AT Internet) analytics configuration of the app.
 */
interface IXitiConfiguration
