/*
 * Turns the text of one EditText into groups of four characters separated by single spaces and
 * keeps the cursor in place. beforeTextChanged saves the old length and space count and empties
 * the buffer. onTextChanged copies in the new text and decides whether to format. afterTextChanged
 * strips the spaces, puts them back, writes the text and moves the cursor. The three callbacks
 * share state through the fields.
 */
package com.ralbemex.filter;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberFormatWatcher implements TextWatcher
{

    private EditText editText;
    int previousLength = 0;
    int currentLength = 0;
    boolean needsFormat = false;
    private char[] charBuffer;
    int cursorPosition = 0;
    private StringBuffer textBuffer = new StringBuffer();
    int spaceCount = 0;

    public CardNumberFormatWatcher(EditText editText){
        this.editText=editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        previousLength = s.length();
        if (textBuffer.length() > 0)
        {
            textBuffer.delete(0, textBuffer.length());
        }
        spaceCount = 0;
        for (int n = 0; n < s.length(); n++)
        {
            if (s.charAt(n) == ' ')
            {
                spaceCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        currentLength = s.length();
        textBuffer.append(s.toString());
        // Formatting is skipped when the length is unchanged, when the text has three or fewer
        // characters, or when a pass is still pending; so a callback caused by the setText below
        // finds needsFormat true, clears it and does not format again.
        if (currentLength == previousLength || currentLength <= 3
                || needsFormat)
        {
            needsFormat = false;
        }
        else
        {
            needsFormat = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (needsFormat)
        {
            cursorPosition = editText.getSelectionEnd();
            int n = 0;
            while (n < textBuffer.length())
            {
                if (textBuffer.charAt(n) == ' ')
                {
                    textBuffer.deleteCharAt(n);
                }
                else
                {
                    n++;
                }
            }
            int spaceCountNew = 0;
            for (int index = 0; index < textBuffer.length(); index++)
            {
                // The length is read again as spaces go in: 123456789 becomes 1234 56789 after the
                // insert at 4, then 1234 5678 9 after the insert at 9.
                if (index == 4 || index == 9 || index == 14 || index == 19)
                {
                    textBuffer.insert(index, ' ');
                    spaceCountNew++;
                }
            }

            if (spaceCountNew > spaceCount)
            {
                cursorPosition += (spaceCountNew - spaceCount);
            }

            charBuffer = new char[textBuffer.length()];
            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
            String str = textBuffer.toString();
            if (cursorPosition > str.length())
            {
                cursorPosition = str.length();
            }
            else if (cursorPosition < 0)
            {
                cursorPosition = 0;
            }
            editText.setText(str);
            Selection.setSelection(editText.getText(), cursorPosition);
            needsFormat = false;
        }
    }
}
