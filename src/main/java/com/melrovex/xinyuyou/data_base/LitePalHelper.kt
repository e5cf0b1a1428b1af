/*
 * Stores a list of OnLineMsgBean items as one JSON string per index id through LitePal and reads
 * it back asynchronously. saveOnLineMsg writes the Gson form of the whole collection into an
 * OnLineMsgBeanWrapper row keyed by indexId. findOnLineMsg loads that row, walks its JSON array
 * and rebuilds each object as the bean class whose itemType matches. Both methods return at once,
 * and their work finishes in LitePal listen callbacks.
 */
package com.melrovex.xinyuyou.data_base

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melrovex.xinyuyou.memento.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

class LitePalHelper {
    companion object {
        private const val TAG = "LitePalHelper"
        @Volatile
        private var mInstance: LitePalHelper? = null

        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            return mInstance ?: LitePalHelper().also {
                mInstance = it
            }
        }
    }

    fun saveOnLineMsg(
        mId:String,
        co : Collection<OnLineMsgBean>
    ) {
        // Rows matching indexId get their data replaced, otherwise a new row is inserted, so each
        // save overwrites the earlier list for that id instead of appending to it.
        OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(co))
            .saveOrUpdateAsync("indexId = ?",mId)
            .listen {
                Log.d(TAG, "saveOnLineMsg: it $it")
            }
    }

    fun findOnLineMsg(
        mId:String,
        res:(result:List<OnLineMsgBean>) -> Unit,
    ) {
        // Stays empty when no row exists or nothing decodes, and res still receives it.
        val result = mutableListOf<OnLineMsgBean>()
        Log.d(TAG, "findOnLineMsg: mId $mId")
        LitePal
            .where("indexId = ?",mId)
            .findAsync(OnLineMsgBeanWrapper::class.java)
            .listen {
                Log.d(TAG, "findOnLineMsg: it $it")
                if (it.isNotEmpty()) {
                    // Only the first matching row is read.
                    val jsonStr = it.first().data
                    Log.d(TAG, "findOnLineMsg: $jsonStr")
                    try {
                        val jsonElement = JsonParser().parse(jsonStr)
                        if (jsonElement is JsonArray) {
                            for (element in jsonElement) {
                                if (element is JsonObject) {
                                    // pick the concrete bean class matching the stored itemType
                                    val itemType = element.get("itemType").asInt
                                    var temp:OnLineMsgBean? = null
                                    // Scans every prototype and keeps the last one whose itemType
                                    // matches; with an unknown itemType, temp stays null and the
                                    // element is skipped.
                                    OnLineMsgBean.modelList().map { model ->
                                        if (itemType == model.itemType) {
                                            temp = model
                                        }
                                    }
                                    temp?.let {
                                        // Turning the element back into JSON and parsing it with
                                        // the prototype's runtime class yields the concrete
                                        // subtype instead of the base bean.
                                        result.add(GsonUtils.fromJson(GsonUtils.toJson(element),it.javaClass))
                                    }
                                }
                            }
                        }
                    } catch (e:Exception) {
                        // A malformed string or an element without itemType throws and ends the
                        // loop, but beans decoded before the failure stay in result.
                        e.printStackTrace()
                    }
                }
                res(result)
            }
    }

    private fun baseSave(support: LitePalSupport) {
        support.saveOrUpdate()
            support
            .saveAsync()
            .listen {
                Log.d(TAG, "baseSave: $it")
            }
    }
}
