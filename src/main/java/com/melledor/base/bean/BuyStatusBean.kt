package com.melledor.base.bean

/**
 * status is one of the BuyStatus codes.
 */
data class BuyStatusBean(var status: String)
