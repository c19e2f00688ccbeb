/*
 * Holds two final, initially empty conversation lists, baseConversations and smartConversations,
 * which callers fill.
 */
package com.sybeto.rclib.model;

import java.util.ArrayList;

public class YLConversationSets {

    public final ArrayList<YLConversation> baseConversations = new ArrayList<>();
    public final ArrayList<YLConversation> smartConversations = new ArrayList<>();

}
