package fantasy.apps.coquista.com;

/**
 * Receives a tap on an index entry.
 */
public interface ItemClickListener {
    void openContent(int position);
}
