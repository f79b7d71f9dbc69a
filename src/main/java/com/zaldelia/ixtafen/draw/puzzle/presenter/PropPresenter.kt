/*
 * Keeps four prop counts (time charged, magic wand, gold, magic gun), each stored as the value of
 * one SPConfig entry. Reads return that value, and each add or subtract writes back the old value
 * plus or minus the amount, with no bounds applied here.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig

object PropPresenter {

    fun subtractTimeProp(subtractSum: Int) {
        SPConfig.GET_TIME_CHARGED_PROP.value -= subtractSum
    }

    fun subtractWandProp(subtractSum: Int) {
        SPConfig.GET_MAGIC_WAND_PROP.value -= subtractSum
    }

    fun subtractGoldProp(subtractSum: Int) {
        SPConfig.GET_GOLD_PROP.value -= subtractSum
    }

    fun subtractGunProp(subtractSum: Int) {
        SPConfig.GET_MAGIC_GUN_PROP.value -= subtractSum
    }

    fun addTimeProp(addSum: Int) {
        SPConfig.GET_TIME_CHARGED_PROP.value += addSum
    }

    fun addWandProp(addSum: Int) {
        SPConfig.GET_MAGIC_WAND_PROP.value += addSum
    }

    fun addGoldProp(addSum: Int) {
        SPConfig.GET_GOLD_PROP.value += addSum
    }

    fun addGunProp(addSum: Int) {
        SPConfig.GET_MAGIC_GUN_PROP.value += addSum
    }

    /**
     * Nothing is cached in this object; each get reads the entry's value on every call.
     */
    fun getTimePropCount(): Int {
        return SPConfig.GET_TIME_CHARGED_PROP.value
    }

    fun getWandPropCount(): Int {
        return SPConfig.GET_MAGIC_WAND_PROP.value

    }

    fun getGoldCount(): Int {
        return SPConfig.GET_GOLD_PROP.value

    }

    fun getGunPropCount(): Int {
        return SPConfig.GET_MAGIC_GUN_PROP.value
    }
}
