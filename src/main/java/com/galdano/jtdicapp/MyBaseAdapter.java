/*
 * Renders ListData rows for a list view, reusing row views through a holder stored as each view's
 * tag. Each row gets a title of kanji with the reading in corner brackets, and a line of word
 * type, romanji and the meanings chosen by searchType. Every literal occurrence of the current
 * keyword is wrapped in red font tags before the text is parsed as HTML.
 */
package com.galdano.jtdicapp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyBaseAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    String keyword;
    /**
     * The constructor replaces this empty list with the caller's list object itself, so items the
     * caller adds or clears show once notifyDataSetChanged runs.
     */
    ArrayList<ListData> myList = new ArrayList<ListData>();
    MyDB.SearchType searchType = MyDB.SearchType.SearchTypeAll;

    public MyBaseAdapter(Context context, ArrayList<ListData> listData) {
        myList = listData;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_item, null);

            mViewHolder = new MyViewHolder();
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        String thai = myList.get(position).thai;
        String english = myList.get(position).english;

        // Worked case: romanji neko, thai null, english cat gives "neko, cat" under SearchTypeAll,
        // but "neko, " under SearchTypeJapaneseThai, with the separator kept.
        String strDesc = myList.get(position).romanji + ", ";
        switch(searchType) {
            case SearchTypeAll:
                if(thai != null) {
                    strDesc += thai;
                }
                if(english != null) {
                    if(thai != null) {
                        strDesc += ", ";
                    }
                    strDesc += english;
                }
                break;
            case SearchTypeJapaneseThai:
                if(thai != null) {
                    strDesc += thai;
                }
                break;
            case SearchTypeJapaneseEnglish:
                if(english != null) {
                    strDesc += english;
                }
        }

        String strTitle = myList.get(position).kanji + " \u300E"
                + myList.get(position).yomikata + "\u300F";

        String strType = "(" + myList.get(position).word_type + ") " + strDesc;


        mViewHolder.tvTitle = setHighlightedText(convertView, R.id.tvTitle, strTitle);
        mViewHolder.tvDesc = setHighlightedText(convertView, R.id.tvDesc, strType);

        return convertView;
    }

    private class MyViewHolder {
        TextView tvTitle, tvDesc;
    }

    // Sets the text on the given view, highlighting the search keyword in red.
    private TextView setHighlightedText(View v, int id, String text) {

        TextView mTextView = v.findViewById(id);
        // A null or empty keyword, as before any search, renders the text without highlighting.
        if (keyword != null && keyword.length() > 0) {
            // Matching is literal and case-sensitive: Pattern.quote strips regex meaning from the
            // keyword and quoteReplacement keeps $ or backslash from acting as group references.
            // For keyword cat, "(n) neko, cat" becomes "(n) neko, <font color='red'>cat</font>".
            mTextView.setText(Html.fromHtml(text.replaceAll(Pattern.quote(keyword),
                    Matcher.quoteReplacement("<font color='red'>" + keyword + "</font>"))));
        } else {
            mTextView.setText(Html.fromHtml(text));
        }
        return mTextView;

    }
}
