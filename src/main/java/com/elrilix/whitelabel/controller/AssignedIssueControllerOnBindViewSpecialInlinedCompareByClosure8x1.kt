/*
 * Orders items by their date. Each item is cast to GeneralAssigned, so any other type throws
 * ClassCastException. compareValues sorts a null date before any non-null one.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.model.GeneralAssigned

class AssignedIssueControllerOnBindViewSpecialInlinedCompareByClosure8x1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as GeneralAssigned).date, (o2 as GeneralAssigned).date)
    }
}
