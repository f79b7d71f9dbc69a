package com.ixtafen.policy.exception

/** A policy text was asked for without what it needs, e.g. no account to name. */
class EwPolicyException(message: String) : RuntimeException(message)
