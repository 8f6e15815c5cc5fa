package co.daltanor.spotonalarmyt;

import java.util.List;

/**
 * Klasa u koju sprema podatke o plejlistama korisnika dobivenih sa Google API-ja
 **/
@SuppressWarnings("CanBeFinal")
class GetMyPlaylists {
    /**
     * Filled by JSON parsing of the playlists response; field names must match the response keys.
     */
    private List<ItemsBean> items;

    List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        private String id;

        private SnippetBean snippet;

        private ContentDetailsBean contentDetails;

        public String getId() {
            return id;
        }

        SnippetBean getSnippet() {
            return snippet;
        }

        ContentDetailsBean getContentDetails() {
            return contentDetails;
        }

        public static class SnippetBean {

            private String title;

            private ThumbnailsBean thumbnails;

            public String getTitle() {
                return title;
            }

            ThumbnailsBean getThumbnails() {
                return thumbnails;
            }

            static class ThumbnailsBean {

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

        /**
         * Broj pjesama u plejlisti
         */
        static class ContentDetailsBean {

            private int itemCount;

            int getItemCount() {
                return itemCount;
            }
        }
    }
}
