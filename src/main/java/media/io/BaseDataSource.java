package media.io;

/** A source of data that the asset and content sources implement. */
public interface BaseDataSource extends DataSource {
}
