package com.brarora.mvpkit.core.data

/**
 * Converts between a stored DTO and its domain item, both ways.
 */
interface DTOMapper<D : DTO, T> {

    fun toDomain(dto: D): T

    fun toDTO(domain: T): D
}
