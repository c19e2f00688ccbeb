/*
 * Groups the ChatView and ChatPresenter interfaces; neither declares any method.
 */
package com.sybeto.yidingdong.ui.chat;

interface ContractViewAndPresenter {
    interface ChatView {

    }

    interface ChatPresenter {

    }
}
