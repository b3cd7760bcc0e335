package mobi.brinerix.brinerix_messages_app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "mobi.brinerix.mensagens";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mensagens_e_frases";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.6";
}
