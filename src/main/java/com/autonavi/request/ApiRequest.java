/*
 * Holds an outgoing request as three parts: a raw body, a Header of transport flags and a Params
 * of protocol options. Header and Params each keep a string map beside their typed fields. Their
 * chaining setters update the field and the map together, so the map entries follow the latest
 * flag or option set. ApiRequest creates a fresh Header and Params in its constructor, and its
 * setters replace a whole part by reference.
 */
package com.autonavi.request;

import com.autonavi.location.model.FlagBits;
import com.autonavi.location.model.Language;
import com.autonavi.a.a.a.f.a.base.types.DataFormat;
import com.autonavi.wifi.base.BaseMessage;
import com.autonavi.wifi.version.ReleaseVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本请求数据
 *
 */
public class ApiRequest extends BaseMessage {

  // 请求体
  private byte body[];

  //消息头
  private Header header;

  private Params params;

  /**
   * Header and Params are non-null after construction until a setter passes null, while body stays
   * null until setBody is called.
   */
  public ApiRequest() {
    super();
    header = new Header();
    params = new Params();
  }

  public byte[] getBody() {
    return body;
  }

  public void setBody(byte body[]) {
    // Stores the caller's array itself, so later writes to that array show through getBody.
    this.body = body;
  }

  public Header getHeader() {
    return header;
  }

  public void setHeader(Header header) {
    this.header = header;
  }

  public Params getParams() {
    return params;
  }

  public void setParams(Params params) {
    this.params = params;
  }


  /**
   * Header
   *
   */
  public static class Header {


    /**
     * Ranks the four header names that may carry the app IP, with the smaller number winning; keys
     * are all lower-case, so a lookup has to use the lower-cased header name to match.
     */
    private static HashMap<String, Integer> appIpHeaderPriorities;

    static {
      // Built as an anonymous HashMap subclass whose instance initializer fills it once, when
      // Header is first loaded.
      appIpHeaderPriorities = new HashMap<String, Integer>() {
        {
          put("appip", 0);
          put("x-forwarded-for", 1);
          put("proxy-client-ip", 2);
          put("wl-proxy-client-ip", 3);
        }
      };
    }

    // 响应控制位
    private FlagBits responseCtrl;

    private boolean responseEncrypted;

    //是否采用XXTEA加密返回结果
    private boolean responseXxteaEncrypted;

    //请求数据是否采用XXTEA加密
    private boolean requestXxteaEncrypted;

    //请求数据是否需要gzip解压
    private boolean requestGzipped;

    //是否需要gzip压缩
    private boolean responseGzipped;

    private String appIP;

    //是否支持mac
    private boolean supportsMac;

    //操作系统信息
    private String osInfo;

    //主机名
    private String host;

    // 头部参数
    private Map<String, String> paramsMap;

    //appip 的优先级, 0 > 1 > 2 > 3,用于确定 appip 的来源
    private int currAppipPriority;

    public Header() {
      super();
      responseCtrl = new FlagBits();
      appIP = null;
      osInfo = null;
      host = null;
      // Starts empty; the two encryption setters seed their shared flag entry on first use, and
      // the gzip setters add or remove their own keys.
      paramsMap = new HashMap<String, String>();
      responseEncrypted = false;
      requestGzipped = false;
      responseGzipped = false;
      supportsMac = false;
      // 99 is larger than every rank in the table, so any listed source outranks this starting
      // state.
      currAppipPriority = 99;
      responseXxteaEncrypted = false;
      requestXxteaEncrypted = false;
    }

    /**
     * Keeps the boolean and a three-character flag string in paramsMap in step: character 2
     * follows response encryption, character 1 follows request encryption, and character 0 is set
     * to '1' whenever either one is turned on. Example: from the seeded "100",
     * setResponseXxteaEncrypted(true) gives "101".
     */
    public Header setResponseXxteaEncrypted(boolean responseXxteaEncrypted) {
      this.responseXxteaEncrypted = responseXxteaEncrypted;
      // Seeding with "100" on first use means the character writes below always find three
      // characters to index.
      if (!paramsMap.containsKey("")) {
        paramsMap.put("", "100");
      }
      if (responseXxteaEncrypted) {
        char ac[] = paramsMap.get("").toCharArray();
        ac[2] = '1';
        // Character 0 is set here but never cleared by either setter, so turning encryption off
        // leaves it at '1'.
        ac[0] = '1';
        paramsMap.put("", new String(ac));
      } else {
        char ac[] = paramsMap.get("").toCharArray();
        ac[2] = '0';
        paramsMap.put("", new String(ac));
      }
      return this;
    }

    /**
     * Works like setResponseXxteaEncrypted but on character 1 of the same entry, so the two
     * setters combine. With both on the string is "111", and turning request encryption off again
     * gives "101".
     */
    public Header setRequestXxteaEncrypted(boolean requestXxteaEncrypted) {
      this.requestXxteaEncrypted = requestXxteaEncrypted;
      if (!paramsMap.containsKey("")) {
        paramsMap.put("", "100");
      }
      if (requestXxteaEncrypted) {
        char ac[] = paramsMap.get("").toCharArray();
        ac[1] = '1';
        ac[0] = '1';
        paramsMap.put("", new String(ac));
      } else {
        char ac[] = paramsMap.get("").toCharArray();
        ac[1] = '0';
        paramsMap.put("", new String(ac));
      }
      return this;
    }

    public Header setRequestGzipped(boolean requestGzipped) {
      this.requestGzipped = requestGzipped;
      // Adds gzipped=1 when on and removes the key when off, so this setter leaves the key either
      // absent or equal to "1".
      if (requestGzipped) {
        paramsMap.put("gzipped", "1");
      } else {
        paramsMap.remove("gzipped");
      }
      return this;
    }

    public Header setResponseGzipped(boolean responseGzipped) {
      this.responseGzipped = responseGzipped;
      // Follows the same add-or-remove pattern, keyed on accept-encoding with the value gzip.
      if (responseGzipped) {
        paramsMap.put("accept-encoding", "gzip");
      } else {
        paramsMap.remove("accept-encoding");
      }
      return this;
    }

    public boolean isRequestGzipped() {
      return requestGzipped;
    }

    /**
     * Prints every field, including the whole paramsMap; supportsMac appears under the label
     * isSupporToMac.
     */
    public String toString() {
      return (new StringBuilder()).append("Header{responseCtrl=")
          .append(responseCtrl).append(", responseEncrypted=")
          .append(responseEncrypted).append(", responseXxteaEncrypted=")
          .append(responseXxteaEncrypted).append(
              ", requestXxteaEncrypted=").append(requestXxteaEncrypted)
          .append(", requestGzipped=").append(requestGzipped).append(
              ", responseGzipped=").append(responseGzipped)
          .append(", appIP=\'").append(appIP).append('\'').append(
              ", isSupporToMac=").append(supportsMac).append(
              ", osInfo=\'").append(osInfo).append('\'').append(
              ", host=\'").append(host).append('\'').append(", paramsMap=")
          .append(paramsMap).append(", currAppipPriority=")
          .append(currAppipPriority).append('}').toString();
    }
  }

  /**
   * params 参数
   *
   */
  public static class Params {
    //协议版本
    private ReleaseVersion version;

    // 响应类型
    private DataFormat responseType;

    //rgeo语言
    private Language language;

    //三星skyhookQ
    private boolean samsungSkyhookQ;

    // 文本参数
    private Map<String, String> paramsMap;

    /**
     * 根据名字获取 param
     *
     * @param key name
     * @return value
     */
    public String getParam(String key) {
      // A plain HashMap lookup, so an absent key returns null.
      return paramsMap.get(key);
    }

    /**
     * The map starts empty, so the default version and response type are not in it until
     * setVersion or setResponseType runs.
     */
    public Params() {
      super();
      version = ReleaseVersion.UNKNOWN;
      responseType = DataFormat.XML;
      paramsMap = new HashMap<String, String>();
      this.language = Language.CHINESE;
      this.samsungSkyhookQ = false;
    }

    /**
     * 设置 version
     *
     * @param version version
     * @return params
     */
    public Params setVersion(ReleaseVersion version) {
      this.version = version;
      // Only versions whose float value is above V30 add the entry; null, V30 itself (the test is
      // <=) and anything lower remove it.
      if (version == null) {
        paramsMap.remove("");
      } else if (version.getFloatValue() <= ReleaseVersion.V30.getFloatValue()) {
        // 不高于 V30 时不带版本参数
        paramsMap.remove("");
      } else {
        paramsMap.put("", this.version.toString());
      }
      return this;
    }

    /**
     * 设置返回类型
     *
     * @param responseType responseType
     * @return params
     */
    public Params setResponseType(DataFormat responseType) {
      this.responseType = responseType;
      // Null removes the response-type entry; otherwise the entry holds responseType.toString().
      if (responseType == null) {
        paramsMap.remove("");
      } else {
        paramsMap.put("", responseType.toString());
      }
      return this;
    }

    public ReleaseVersion getVersion() {
      return version;
    }

    /**
     * Prints language under the label rgeoLanguage.
     */
    public String toString() {
      return (new StringBuilder()).append("Params{version=").append(
          version).append(", responseType=").append(responseType)
          .append(", rgeoLanguage=").append(language).append(
              ", samsungSkyhookQ=").append(samsungSkyhookQ).append(
              ", paramsMap=").append(paramsMap).append('}').toString();
    }
  }

}
