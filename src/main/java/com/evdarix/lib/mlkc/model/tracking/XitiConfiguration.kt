package com.evdarix.lib.mlkc.model.tracking

/**
 * The default Xiti configuration.
 */
open class XitiConfiguration : IXitiConfiguration
