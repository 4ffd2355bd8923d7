/*
 * Declares the app's identifier, version string and integer build number.
 */
package com.evdarix.lib.mlkc.config

interface IAppInfoConfiguration {

    fun appIdentifier():String
    fun appVersion():String
    fun appBuildNumber() : Int

}
