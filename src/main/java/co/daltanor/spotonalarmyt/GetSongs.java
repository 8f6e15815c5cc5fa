package co.daltanor.spotonalarmyt;

import java.util.List;

/**
 * Klasa koja sprema podatke o pjesmama nakon što pretražite YouTube po proizvoljnoj riječi.
 * Koristimo SnippetBean za tagove za YouTube integraciju.
 * ThumbnailsBean za smještanje URL-a slike s Google API-ja.
 **/
@SuppressWarnings("CanBeFinal")
class GetSongs {

    /**
     * Filled by JSON parsing of the search response; keys must match the field names.
     */
    private List<ItemsBean> items;

    List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {

        /**
         * Unlike playlist items, a search result id is an object whose videoId holds the video id.
         */
        private IdBean id;

        private SnippetBean snippet;

        public IdBean getId() {
            return id;
        }

        public void setId(IdBean id) {
            this.id = id;
        }

        SnippetBean getSnippet() {
            return snippet;
        }

        /**
         * Klasa u koju spremamo informacije o tagovima s Google API-ja za pjesmu
         */
        public static class SnippetBean {

            /**
             * Holds the thumbnail structure; only the medium image URL is read.
             */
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
         * Maps the id object of a search result; only videoId is read.
         */
        static class IdBean {

            private String videoId;


            String getVideoId() {
                return videoId;
            }
        }
    }
}
