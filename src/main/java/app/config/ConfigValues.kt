package app.config

import app.res2.ClassNameHelper

/** A setting by key; null when unset. */
fun getString(key: String): String? = ClassNameHelper.getString(key)

/** A setting by key, or the default when unset. */
fun getStringOrDefault(key: String, default: String): String = ClassNameHelper.getStringOrDefault(key, default)
