package com.melrovex.xinyuyou.data_base;

import com.example.litepal.crud.LitePalSupport;

/**
 * One stored row of the on-line service messages: indexId names the conversation, data holds its
 * messages as one JSON array (see LitePalHelper). Java so that Kotlin reads data as a property
 * while setData chains.
 */
public class OnLineMsgBeanWrapper extends LitePalSupport {

    private String indexId;

    private String data;

    public String getIndexId() {
        return indexId;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public String getData() {
        return data;
    }

    public OnLineMsgBeanWrapper setData(String data) {
        this.data = data;
        return this;
    }
}
