/*
 * Implements TemplateContract.IPresenter with no members of its own.
 */
package com.example.hibaby.template

class TemplatePresenter : TemplateContract.IPresenter {
}
