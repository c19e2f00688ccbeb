/*
 * Generic contract for a group video screen's user list, buttons, and large/small screen
 * switching.
 */
package com.sybeto.yidingdong.ui.chat;

import java.util.ArrayList;

interface GroupVideoInterface<T> {
    void   initializationList(ArrayList<T>userList);
    void   initializeFunctionButton();
    void   initializeTheLargeScreen(T t);
    void   switchBetweenLargeAndSmallScreens(T t,T t1);
}
