/*
 * Keeps, in order, the logs whose normalised name equals the anchor's, including the anchor itself
 * if present.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.log

import com.brarora.mvpkit.core.domain.model.NamedLog

class GetLogsOfSameTypeUseCase {

    operator fun invoke(anchor: NamedLog, logs: List<NamedLog>): List<NamedLog> =
        logs.filter { it.normalisedName() == anchor.normalisedName() }

}
