/*
 * An empty open base class for models to extend.
 */
package com.melledor.mvx

open class BaseModel
