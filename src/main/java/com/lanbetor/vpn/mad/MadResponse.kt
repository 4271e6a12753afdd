/*
 * Holds an HTTP status, the decoded body text and optional Retry-After seconds.
 */
package com.lanbetor.vpn.mad

data class MadResponse(val status: Int, val body: String, val retryAfter: Long? = null)
