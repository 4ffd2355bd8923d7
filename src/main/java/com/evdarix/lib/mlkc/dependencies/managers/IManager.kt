package com.evdarix.lib.mlkc.dependencies.managers

/**
 * Marks the managers the dependency module hands out.
 */
interface IManager
