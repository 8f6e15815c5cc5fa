package co.daltanor.spotonalarmyt;

import java.util.List;

/**
 * Klasa u koju sprema podatke o većem broju pjesama plejliste dobivenih sa Google API poželjenog plejliste
 **/
@SuppressWarnings("CanBeFinal")
class GetPlItems {
    /**
     * Filled by JSON parsing of the playlist items response; field names must match the response
     * keys.
     */
    private List<ItemsBean> items;

    List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One playlist entry. Its id is the playlist item id, used for deleting the entry, not the
     * video id.
     */
    public static class ItemsBean {
        /* Snippet- povratna vrijednost koju je klasa u koju se spremaju podaci o plejlistama s Youtube API-ja
         */
        private SnippetBean snippet;

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        SnippetBean getSnippet() {
            return snippet;
        }

        /**
         * Klasa u koju spremamo informacije o tagovima s Google API-ja za plejlistu
         */
        public static class SnippetBean {

            private ThumbnailsBean thumbnails;

            private String title;

            private String channelTitle;


            String getChannelTitle() {
                return channelTitle;
            }


            ThumbnailsBean getThumbnails() {
                return thumbnails;
            }


            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }


            /**
             *URL- putanja do slike
             */
            static class ThumbnailsBean {

                /**
                 * Only the medium size thumbnail is read; other sizes in the response are ignored.
                 */
                private MediumBean medium;

                MediumBean getMedium() {
                    return medium;
                }

                static class MediumBean {

                    private String url;


                    String getUrl() {
                        return url;
                    }

                }


            }
        }
    }
}
