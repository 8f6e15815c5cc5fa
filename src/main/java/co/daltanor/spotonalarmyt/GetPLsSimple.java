package co.daltanor.spotonalarmyt;

/**
 * Plejliste korisnika za biranje plejliste u koju se dodaje pjesma; odgovor ima samo id i naslov
 * (items[].id, snippet.title), pa ostala polja ostaju prazna.
 **/
class GetPLsSimple extends GetMyPlaylists {
}
