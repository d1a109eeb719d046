/*
 * A review row. Its data-class equality drives the adapter's diffing.
 */
package com.example.hibaby.function.review.paging

data class ReviewDataBean(
        var id: Long,
        var name:String,
        var dataValue:Int
)
