package com.evdarix.dependencyinjection

/**
 * Held by the application: builds the dependency module once and hands it out.
 */
interface DIProvider {
    fun initDependenciesModule(): DIModule
    val dependencies: DIModule
}
