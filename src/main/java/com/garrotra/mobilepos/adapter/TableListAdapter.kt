/*
 * Text lists of tables, each shown as its name and status, and of floors by name.
 */
package com.garrotra.mobilepos.adapter

import com.garrotra.mobilepos.data.model.Floor
import com.garrotra.mobilepos.data.model.Table

class TableListAdapter(tables: ArrayList<Table>) :
    TextListAdapter<Table>(tables, { "${it.name} (${it.status})" })

class FloorListAdapter(floors: ArrayList<Floor>) :
    TextListAdapter<Floor>(floors, { it.name ?: "" })
