/*
 * Narrows a StorIO update query for a ClientAppQuestion to the row whose external id column
 * matches the model's questionId.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.ClientAppQuestion
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery

internal object ObjectMappingCompanionCLIENTAPPQUESTIONClosure3 :
        (UpdateQuery.CompleteBuilder, ClientAppQuestion) -> UpdateQuery.CompleteBuilder {
    override fun invoke(it: UpdateQuery.CompleteBuilder, model: ClientAppQuestion): UpdateQuery.CompleteBuilder {
        // The questionId is bound through whereArgs to the single ? placeholder, not pasted into
        // the SQL text.
        return it.where("${CommonColumns.EXTERNAL_ID} = ?")
                .whereArgs(model.questionId)
    }
}
