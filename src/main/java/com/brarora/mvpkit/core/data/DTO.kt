package com.brarora.mvpkit.core.data

/**
 * Marks a class as the stored form of a domain item.
 */
interface DTO
