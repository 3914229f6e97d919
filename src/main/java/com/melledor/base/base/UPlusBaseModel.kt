package com.melledor.base.base

import com.melledor.mvx.BaseModel

/**
 * 公共基类model
 */
open class UPlusBaseModel : BaseModel()
