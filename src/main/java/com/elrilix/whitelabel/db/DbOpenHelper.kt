package com.elrilix.whitelabel.db

private const val DATABASE_VERSION = 42

private const val DATABASE_NAME = "capital"
