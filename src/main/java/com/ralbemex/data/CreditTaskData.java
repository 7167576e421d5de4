/*
 * Serializable record of one task, with a name, a score and a type held as strings and a
 * completion flag that starts false.
 */
package com.ralbemex.data;

import java.io.Serializable;

public class CreditTaskData implements Serializable {
    private String tName;
    private String tScore;
    private String tType;
    private boolean complete;

    /**
     * The getter spells the prefix in lower case (gettName) while the setter uses setTName, so
     * each must be called exactly as spelled.
     */
    public String gettName() {
        return tName;
    }

    public void setTName(String tName) {
        this.tName = tName;
    }

    public String gettScore() {
        return tScore;
    }

    public void setTScore(String tScore) {
        this.tScore = tScore;
    }

    public String gettType() {
        return tType;
    }

    public void setTType(String tType) {
        this.tType = tType;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
