package com.elrilix.whitelabel.util

/** Lets Dagger provide a value that may be absent (e.g. an activity without an action bar). */
class DaggerOptional<T>(var value: T?)
