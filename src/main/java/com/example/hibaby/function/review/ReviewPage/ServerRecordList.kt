/*
 * Holds the server's record list as one string, empty by default.
 */
package com.example.hibaby.function.review.ReviewPage

/**
 * @Description: 从服务器获取到的数据列表转化为json后对应的实体
 */
class ServerRecordList {
    var list = ""
}
