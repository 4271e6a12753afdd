/*
 * Signals a failed request by HTTP status, with an optional retryAfter value.
 */
package com.lanbetor.vpn.mad

import java.io.IOException

class MadHttpException(val status: Int, val retryAfter: Long? = null) : IOException("HTTP $status")
