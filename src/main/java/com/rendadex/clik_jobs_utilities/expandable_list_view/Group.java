/*
 * Holds a display name and a mutable list of TLog children grouped under that name.
 */
package com.rendadex.clik_jobs_utilities.expandable_list_view;

import com.zalvodex.models.TLog;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public String string;
    public final List<TLog> children = new ArrayList<>();

    public Group(String name) {
        this.string = name;
    }
}
