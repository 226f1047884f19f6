package com.common.net.base

/**
 * 远程接口返回成功约定
 */
interface IRemoteData
