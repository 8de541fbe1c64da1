/*
 * Two values that tell a manual logout apart from a forced one.
 */
package com.elrilix.whitelabel.util

enum class LogOutReason{
    MANUAL, FORCED
}
