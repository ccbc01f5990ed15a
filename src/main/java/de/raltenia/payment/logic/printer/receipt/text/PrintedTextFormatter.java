/*
 * Lays out fixed-width receipt text for a line of mRowLength normal characters. Callers pass words
 * plus a percentage of the row for each word. createRow splits the usable width into columns, pads
 * the first word on the right and later words on the left, and wraps overflowing words onto
 * further lines. createKeyValueRow and getPercentagesFor3Columns derive those percentages from
 * text lengths, and every row-producing method ends its lines with a newline.
 */
package de.raltenia.payment.logic.printer.receipt.text;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

class PrintedTextFormatter {

    private static final String LOG_TAG = PrintedTextFormatter.class.getSimpleName();

    /**
     * This is the number of 'normal' characters to be printed per row.
     */
    private final int mRowLength;

    public PrintedTextFormatter(int charRowLength) {
        mRowLength = charRowLength;
    }

    /**
     * Create a table row with key on the left side and value on the right side
     */
    public StringBuilder createKeyValueRow(String key, String value) {

        List<String> words = new ArrayList<>();
        words.add(key);
        words.add(value);

        List<Integer> percentageSpacePerWord = getPercentageSpacePerWord(key, value);

        return createRow(words, percentageSpacePerWord);
    }

    /**
     * If key and value fit together with a space, the key gets its length plus one and the value
     * gets the rest. For example, with a row of 32, a key of 6 and a value of 10, the key gets
     * 7/32*100 = 21.875, truncated to 21%, and the value gets 79%.
     */
    private List<Integer> getPercentageSpacePerWord(String key, String value) {
        int keyPercentage;
        int valuePercentage;

        if (key.length() + value.length() + 1 < mRowLength) {
            keyPercentage = (int) ((double) (key.length() + 1) / mRowLength * 100);
            valuePercentage = 100 - keyPercentage;
        } else if (value.length() + key.length() / 4 < mRowLength) {
            valuePercentage = (int) ((double) (value.length() + 1) / mRowLength * 100);
            keyPercentage = 100 - valuePercentage;
        } else {
            keyPercentage = 50;
            valuePercentage = 50;
        }

        List<Integer> percentageSpacePerWord = new ArrayList<>();
        percentageSpacePerWord.add(keyPercentage);
        percentageSpacePerWord.add(valuePercentage);
        return percentageSpacePerWord;
    }

    /**
     * Create a table row with specific amount of spaces for each word
     */
    public StringBuilder createRow(List<String> words, List<Integer> percentageSpacePerWord) {

        Preconditions.checkArgument ( words.size() == percentageSpacePerWord.size() );

        List<String> wordsList = new ArrayList<>( words );
        List<Integer> percentagesList = new ArrayList<>( percentageSpacePerWord );

        StringBuilder finalRow = new StringBuilder();

        int maxCharLength = mRowLength;
        // One character per gap between words is held back, because every word after the first
        // later gets one extra leading space as a separator. With 32 columns and 2 words this
        // leaves 31.
        maxCharLength = maxCharLength - wordsList.size() + 1;

        boolean newRowNeeded = true;

        while (newRowNeeded){
            newRowNeeded = false;

            double spaceAvailable = 0;
            long spaceOccupied = 0;

            for ( int i = 0; i < wordsList.size(); i++ ) {
                // Each pass recomputes the column widths from the same percentages. Overflowing
                // words keep their remainder in wordsList, and the outer loop writes another line
                // until every remainder is empty.
                double space = ( maxCharLength / 100.0 ) * percentagesList.get ( i );

                long spaceForWord = Math.round(space);

                // in order to not overcounting, we need to check if we have been rounding up 0.5 and previous word was rounded down
                if  ( spaceOccupied - spaceAvailable >= 0.5 ) {
                    spaceForWord = spaceForWord - 1;
                }
                spaceAvailable += space;
                spaceOccupied += spaceForWord;

                String word = wordsList.get ( i );
                String wordSplit = cutString ( word, ( int ) spaceForWord );
                String remainingWord = word.substring ( wordSplit.length() );

                if ( remainingWord.length() > 0 ) {
                    newRowNeeded = true;
                }

                wordsList.set ( i, remainingWord );

                // The character added here is the separator held back earlier, placed as a leading
                // space because these columns are right-aligned.
                if ( i != 0 ) {
                    spaceForWord++;
                }

                StringBuilder stringWithSpaces;
                if ( i != 0 ) {
                    stringWithSpaces = getStringWithSpacesBeforeStringUntilMax ( wordSplit, ( int ) spaceForWord );
                } else {
                    stringWithSpaces = getStringWithSpacesAfterStringUntilMax ( wordSplit, ( int ) spaceForWord );
                }

                finalRow.append ( stringWithSpaces );
            }

            finalRow.append ( "\n" );
        }
        return finalRow;

    }

    /**
     * Returns the first maxLength characters, or the word unchanged when it is shorter.
     */
    public String cutString(String word, int maxLength) {
        if ( word.length() >= maxLength) {
            return word.substring(0, maxLength );
        }
        return word;
    }

    public StringBuilder createRowWithLeftAlignedText(String word) {
        StringBuilder row = getStringWithSpacesAfterStringUntilMax(word, mRowLength );

        row.append ( "\n" );
        return row;
    }

    public StringBuilder createRowWithRightAlignedText(String word) {
        StringBuilder row = getStringWithSpacesBeforeStringUntilMax ( word, mRowLength );

        row.append ( "\n" );
        return row;
    }

    /**
     * Right-aligns the word by prefixing maxLength minus its length in spaces. A word longer than
     * maxLength makes the count negative, which Guava's Strings.repeat rejects with an exception.
     */
    StringBuilder getStringWithSpacesBeforeStringUntilMax ( String word, int maxLength ) {
        int neededSpaces = maxLength - word.length();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append ( Strings.repeat ( " ", neededSpaces ) ).append ( word );
        return stringBuilder;
    }

    /**
     * Breaks the word at spaces into chunks of at most mRowLength, then pads each chunk to
     * maxLength. The chunks are joined with no newline, so when maxLength equals mRowLength, as in
     * createRowWithLeftAlignedText, each chunk fills exactly one row width.
     */
    StringBuilder getStringWithSpacesAfterStringUntilMax ( String word, int maxLength) {
        String[] result = splitStringBySpaces ( word ).toString().split("\n");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < result.length; i++ ) {
            int neededSpaces = maxLength - result[i].length();
            stringBuilder.append ( result[i] ).append ( Strings.repeat ( " ", neededSpaces ) );
        }
        return stringBuilder;
    }

    /**
     * Computes the share of the row width, in percent, for each of three columns.
     */
    public List<Integer> getPercentagesFor3Columns ( String column1, String column2, String column3 ) {

        List<Integer> percentages = new ArrayList<>();

        // The third column is sized to its text plus one separator, and that space is removed
        // before the first two columns are split by the same rules as getPercentageSpacePerWord.
        // For example, a row of 32 with a 1-character third column gives that column 6% and leaves
        // 30 characters.
        int column3Percentage = (int) ((double) (column3.length() + 1) / mRowLength * 100);
        int remainingSpace = mRowLength - column3.length() - 1;

        int column1Percentage;
        int column2Percentage;

        if (column1.length() + column2.length() + 1 < remainingSpace) {
            column1Percentage = (int) ((double) (column1.length() + 1) / mRowLength * 100);
            column2Percentage = 100 - column1Percentage - column3Percentage;
        } else if (column2.length() + column1.length() / 4 < remainingSpace) {
            column2Percentage = (int) ((double) (column2.length() + 1) / mRowLength * 100);
            column1Percentage = 100 - column2Percentage - column3Percentage;
        } else {
            // Integer halving can leave 1% unassigned; a third column of 7% gives 46 and 46.
            column1Percentage = (100 - column3Percentage) / 2;
            column2Percentage = (100 - column3Percentage) / 2;
        }

        percentages.add(column1Percentage);
        percentages.add(column2Percentage);
        percentages.add(column3Percentage);

        return percentages;
    }

    /**
     * Wraps text longer than mRowLength by breaking each window of mRowLength characters at its
     * last space and dropping that space, or by cutting hard when the window has no space. For
     * example, with a row of 10, "hello big world" becomes "hello big", a newline, then "world",
     * and the last line gets no trailing newline.
     */
    public StringBuilder splitStringBySpaces ( String word ) {
        StringBuilder buffer = new StringBuilder();

        if ( word.length() <= mRowLength) {
            buffer = buffer.append ( word );
        } else {
            int rowStart = 0;
            // The loop stops once the rest fits within one window, so a remainder of exactly
            // mRowLength characters is appended whole afterwards.
            while (mRowLength + rowStart < word.length()) {
                if (word.substring ( rowStart, mRowLength + rowStart ).contains ( " " )) {
                    int indexOfSpace = word.substring ( rowStart, mRowLength + rowStart ).lastIndexOf ( ' ' );
                    buffer.append ( word.substring ( rowStart, rowStart + indexOfSpace ) );
                    buffer.append ( "\n" );
                    rowStart += indexOfSpace + 1;

                } else {
                    buffer.append ( word.substring ( rowStart, mRowLength + rowStart ) );
                    buffer.append ( "\n" );
                    rowStart += mRowLength;
                }
            }
            if ( rowStart < word.length() ) {
                buffer.append ( word.substring ( rowStart, word.length() ) );
            }
        }

        return buffer;
    }
}
