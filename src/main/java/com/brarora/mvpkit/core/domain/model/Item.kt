package com.brarora.mvpkit.core.domain.model

import com.brarora.mvpkit.core.util.tools.getKsuid

/**
 * Anything stored under its own key. The uuid is that key; repositories write an item under
 * <root>/<uuid>.
 */
abstract class Item(open val uuid: String = getKsuid())
