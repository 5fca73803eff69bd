package com.garrotra.mobilepos.adapter

import androidx.fragment.app.FragmentActivity
import com.garrotra.mobilepos.model.NumpadModel

/**
 * Numpad keys. A digit or delete key is handed to [onKeyClick]; the done key is not.
 */
class AmountSelectionAdapter(
    val activity: FragmentActivity?,
    keys: ArrayList<NumpadModel>,
    val selectedPosition: Int,
    private val onKeyClick: (NumpadModel, Int) -> Unit,
) : TextListAdapter<NumpadModel>(keys, {
    when {
        it.isDelete -> "Del"
        it.isActionDone -> "Done"
        else -> it.number.toString()
    }
}) {
    override fun onItemClick(position: Int, item: NumpadModel) {
        if (!item.isActionDone) onKeyClick(item, position)
    }
}
