/*
 * Receives autocomplete suggestions as two lists, or an error text instead.
 */
package tortetro.taxi_order.interfaces;

import java.util.List;

import tortetro.taxi_order.autocomplete_dadata.Book_dadata;

public interface OnSuggestionsListener {
    void onSuggestionsReady(List<Book_dadata> suggestions, List<String> suggestionsData);

    void onError(String error);
}
