package com.amazon.avod.core;

import org.json.JSONObject;

/**
 * Creates {@link Item}s from the title objects of service answers.
 */
public interface ItemFactory {

    /**
     * @param title one title object of a service answer.
     * @return the item it describes.
     */
    Item fromJSON(JSONObject title);
}
