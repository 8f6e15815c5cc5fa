package co.daltanor.spotonalarmyt;

import java.util.List;

/**
 * Klasa u koju sprema samo id i naslov plejlista korisnika, za biranje plejliste u koju se dodaje pjesma
 **/
@SuppressWarnings("CanBeFinal")
class GetPLsSimple {
    private List<ItemsBean> items;

    List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String id;

        private SnippetBean snippet;

        public String getId() {
            return id;
        }

        SnippetBean getSnippet() {
            return snippet;
        }

        public static class SnippetBean {

            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
