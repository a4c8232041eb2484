package com.velrotro.haierfreezer.bean;

/**
 * 巡检记录的父类
 */
public abstract class CheckRecordBase {
}
