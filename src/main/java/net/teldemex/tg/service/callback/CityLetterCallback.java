package net.teldemex.tg.service.callback;

/**
 * Events of the city list's letter index.
 */
public interface CityLetterCallback {

	void showLetter(char letter);

	void hideOverlay();
}
