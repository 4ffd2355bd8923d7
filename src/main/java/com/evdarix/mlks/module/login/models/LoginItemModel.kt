package com.evdarix.mlks.module.login.models

/**
 * An item of the login screen's list.
 */
abstract class LoginItemModel
