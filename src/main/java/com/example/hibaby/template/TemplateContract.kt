/*
 * Pairs a view contract extending BaseContract.IView with an empty presenter contract.
 */
package com.example.hibaby.template

import com.example.hibaby.common.BaseContract

interface TemplateContract {
    interface IView : BaseContract.IView

    interface IPresenter
}
