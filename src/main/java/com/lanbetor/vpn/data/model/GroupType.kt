/*
 * Three group kinds; ProxyGroup uses SELECT when no type is given.
 */
package com.lanbetor.vpn.data.model

enum class GroupType {
    URL_TEST,
    FALLBACK,
    SELECT,
}
