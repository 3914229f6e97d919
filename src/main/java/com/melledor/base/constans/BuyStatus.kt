/*
 * Integer codes for a learner's purchase status: potential, trial, formal, and the expired states
 * of trial and formal, as compile-time constants.
 */
package com.melledor.base.constans

class BuyStatus {
    companion object {
        /**
         * 潜在(体验账号)
         */
        const val POTENTIAL = 0

        /**
         * 试用期中（体验账号只有一个对应的班级）
         */
        const val TRIAL = 1

        /**
         * 正式学员（体验或正常关联到正式班级）
         */
        const val FORMAL = 2

        /**
         * 试用过期（一个台灯体验只支持一次，体验过期就只能延期下课）
         */
        const val TRIAL_EXPIRE = 3

        /**
         * 正式过期
         */
        const val FORMAL_EXPIRE = 4
    }
}
