/*
 * Defines a protobuf request record on the Wire runtime. The top-level record carries repeated
 * cell, Wi-Fi and Bluetooth entries, several optional scalars, and one nested spare record; the
 * spare record in turn holds an SDK location record and a repeated GPS list. Each of the seven
 * message types pairs an immutable value class with a mutable builder and a private ProtoAdapter.
 * Decoding fills a builder tag by tag and then builds the value, while toBuilder copies a value
 * back into a builder. Encoding writes known fields in tag order and hands nested records to their
 * own ADAPTER; unknown tags seen while decoding are kept and written back last, so a round trip
 * preserves them.
 */
package com.xiaomi.location.reqdata;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * Immutable top-level request value. Every field is final, and a null scalar means the field is
 * absent. The three list fields are never null once built, because the builder starts them as
 * empty lists. Equality and hashing cover every field plus the preserved unknown bytes.
 */
final public class ReqData extends Message<ReqData, ReqData.ReqDataBuilder> {
  /**
   * The single adapter instance is handed to the Message superclass by the constructor, so
   * encoding through the message itself runs ReqDataAdapter. Nested types reach their own adapters
   * through their ADAPTER constants.
   */
  public static final ProtoAdapter<ReqData> ADAPTER = new ReqDataAdapter();

  /**
   * Each later default is assigned from an earlier constant, so every Long default here is 0 and
   * every Boolean default is false. Decoding never fills them in: a tag that is missing from the
   * input leaves its field null.
   */
  public static final Long DEFAULT_LONG = 0L;

  public static final Long DEFAULT_WIFI_INTERNAL = DEFAULT_LONG;

  public static final Boolean DEFAULT_REGEO = false;

  public static final Boolean DEFAULT_INDOOR = DEFAULT_REGEO;

  public static final Long DEFAULT_CELL_INTERNAL = DEFAULT_WIFI_INTERNAL;

  public static final Long DEFAULT_BT_LIST_INTERNAL = DEFAULT_CELL_INTERNAL;

  /**
   * 基站信息列表
   */
  @WireField(
          tag = 1,
          adapter = "com.xiaomi.location.nlp.online.ReqData$CellInfo#ADAPTER",
          label = WireField.Label.REPEATED
  )
  public final List<CellInfo2> cellList;

  /**
   * wifi信息列表
   */
  @WireField(
          tag = 2,
          adapter = "com.xiaomi.location.nlp.online.ReqData$WifiInfo#ADAPTER",
          label = WireField.Label.REPEATED
  )
  public final List<WifiInfo2> wifiList;

  /**
   * Singular INT64 field written as a varint. Encode skips only null, so an explicit 0 is still
   * sent as a tag byte plus one zero byte, and it decodes back as 0 rather than null.
   */
  @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long wifiInternal;

  @WireField(
          tag = 4,
          adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long cellInternal;

  /**
   * 消费端应用信息
   */
  @WireField(
          tag = 5,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String consumerApp;

  /**
   * Singular BOOL field. Like the other scalars, null means absent; false and true each take two
   * bytes on the wire with tag 6.
   */
  @WireField(
          tag = 6,
          adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean regeo;

  /**
   * Nested SpareInfo record, written as tag 7 followed by a length prefix and its own encoded
   * fields. Redaction recurses into it, and decoding builds a fresh instance through
   * SpareInfo.ADAPTER.
   */
  @WireField(
          tag = 7,
          adapter = "com.xiaomi.location.nlp.online.ReqData$SpareInfo#ADAPTER"
  )
  public final SpareInfo spare;

  @WireField(
          tag = 8,
          adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean indoor;

  /**
   * Free-text STRING field, stored as UTF-8 bytes with a length prefix. An empty string is kept
   * distinct from null: it is encoded as tag 9 plus a zero length, while null writes nothing.
   */
  @WireField(
          tag = 9,
          adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String coord;

  /**
   * INT64 varint like wifiInternal. A negative value sign-extends to the full ten varint bytes, so
   * it costs eleven bytes with its tag.
   */
  @WireField(
          tag = 10,
          adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long btListInternal;

  /**
   * Second INT64 field with the same null-means-absent rule. It sits at tag 11, between
   * btListInternal and the Bluetooth list.
   */
  @WireField(
          tag = 11,
          adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long btSelfInternal;

  /**
   * 蓝牙信息列表
   */
  @WireField(
          tag = 12,
          adapter = "com.xiaomi.location.nlp.online.ReqData$BTInfo#ADAPTER",
          label = WireField.Label.REPEATED
  )
  public final List<BTInfo> btList;

  /**
   * Takes one argument per field plus the raw unknown-field bytes, in tag order. The unknownFields
   * argument goes to the superclass, which exposes it later through unknownFields().
   */
  public ReqData(List<CellInfo2> cellList, List<WifiInfo2> wifiList, Long wifiInternal, Long cellInternal, String consumerApp, Boolean regeo, SpareInfo spare, Boolean indoor, String coord, Long btListInternal, Long btSelfInternal, List<BTInfo> btList, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Copies the caller's list into an immutable one, so later changes to a builder's list cannot
    // reach this already-built message.
    this.cellList = Internal.immutableCopyOf("cellList", cellList);
    this.wifiList = Internal.immutableCopyOf("wifiList", wifiList);
    this.wifiInternal = wifiInternal;
    this.cellInternal = cellInternal;
    this.consumerApp = consumerApp;
    this.regeo = regeo;
    this.spare = spare;
    this.indoor = indoor;
    this.coord = coord;
    this.btListInternal = btListInternal;
    this.btSelfInternal = btSelfInternal;
    this.btList = Internal.immutableCopyOf("btList", btList);
  }

  /**
   * Builder entry point required by Message; it simply returns a populated copy from toBuilder.
   */
  @Override
  public ReqDataBuilder newBuilder() {
    return toBuilder();
  }

  /**
   * Produces a builder that reproduces this message exactly when built. Scalars and the nested
   * spare record are shared by reference, which is harmless since they are immutable. Unknown
   * fields are carried over too, so toBuilder().build() equals the original.
   */
  public ReqDataBuilder toBuilder() {
    ReqDataBuilder builder = new ReqDataBuilder();
    // Internal.copyOf gives the builder a list it may add to without altering this message's
    // immutable list.
    builder.cellList = Internal.copyOf("cellList", cellList);
    builder.wifiList = Internal.copyOf("wifiList", wifiList);
    builder.wifiInternal = wifiInternal;
    builder.cellInternal = cellInternal;
    builder.consumerApp = consumerApp;
    builder.regeo = regeo;
    builder.spare = spare;
    builder.indoor = indoor;
    builder.coord = coord;
    builder.btListInternal = btListInternal;
    builder.btSelfInternal = btSelfInternal;
    builder.btList = Internal.copyOf("btList", btList);
    // Without this step, rebuilding would silently drop every tag this class does not recognise.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown bytes are compared first, so two messages with identical known fields but different
   * unknown tags are unequal. List comparison is order-sensitive: the same cells in another order
   * make the messages unequal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqData)) return false;
    ReqData o = (ReqData) other;
    return unknownFields().equals(o.unknownFields())
            && cellList.equals(o.cellList)
            && wifiList.equals(o.wifiList)
            && Internal.equals(wifiInternal, o.wifiInternal)
            && Internal.equals(cellInternal, o.cellInternal)
            && Internal.equals(consumerApp, o.consumerApp)
            && Internal.equals(regeo, o.regeo)
            && Internal.equals(spare, o.spare)
            && Internal.equals(indoor, o.indoor)
            && Internal.equals(coord, o.coord)
            && Internal.equals(btListInternal, o.btListInternal)
            && Internal.equals(btSelfInternal, o.btSelfInternal)
            && btList.equals(o.btList);
  }

  /**
   * Folds each field into the previous result with a multiplier of 37, in tag order, and uses 0
   * for a null scalar. The result is cached in the superclass field hashCode; this is safe because
   * every field is final.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks "not yet computed", so a message whose hash works out to exactly 0 is rehashed on
    // every call. The result is still correct.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + cellList.hashCode();
      result = result * 37 + wifiList.hashCode();
      result = result * 37 + (wifiInternal != null ? wifiInternal.hashCode() : 0);
      result = result * 37 + (cellInternal != null ? cellInternal.hashCode() : 0);
      result = result * 37 + (consumerApp != null ? consumerApp.hashCode() : 0);
      result = result * 37 + (regeo != null ? regeo.hashCode() : 0);
      result = result * 37 + (spare != null ? spare.hashCode() : 0);
      result = result * 37 + (indoor != null ? indoor.hashCode() : 0);
      result = result * 37 + (coord != null ? coord.hashCode() : 0);
      result = result * 37 + (btListInternal != null ? btListInternal.hashCode() : 0);
      result = result * 37 + (btSelfInternal != null ? btSelfInternal.hashCode() : 0);
      result = result * 37 + btList.hashCode();
      hashCode = result;
    }
    return result;
  }

  /**
   * Appends ", name=value" only for non-null scalars and non-empty lists, then overwrites the
   * first two characters. For example, with only coord set to x, the text ", coord=x" becomes
   * "ReqData{coord=x}". With nothing set, replace on an empty buffer gives "ReqData{}".
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!cellList.isEmpty()) builder.append(", cellList=").append(cellList);
    if (!wifiList.isEmpty()) builder.append(", wifiList=").append(wifiList);
    if (wifiInternal != null) builder.append(", wifiInternal=").append(wifiInternal);
    if (cellInternal != null) builder.append(", cellInternal=").append(cellInternal);
    if (consumerApp != null) builder.append(", consumerApp=").append(consumerApp);
    if (regeo != null) builder.append(", regeo=").append(regeo);
    if (spare != null) builder.append(", spare=").append(spare);
    if (indoor != null) builder.append(", indoor=").append(indoor);
    if (coord != null) builder.append(", coord=").append(coord);
    if (btListInternal != null) builder.append(", btListInternal=").append(btListInternal);
    if (btSelfInternal != null) builder.append(", btSelfInternal=").append(btSelfInternal);
    if (!btList.isEmpty()) builder.append(", btList=").append(btList);
    return builder.replace(0, 2, "ReqData{").append('}').toString();
  }

  /**
   * Serialises ReqData to and from protobuf bytes. The encodedSize, encode and decode methods must
   * list the same tags and types, or nested lengths and decoding will disagree.
   */
  private static final class ReqDataAdapter extends ProtoAdapter<ReqData> {
    ReqDataAdapter() {
      // LENGTH_DELIMITED is the wire type used whenever a ReqData is itself written as a field:
      // tag, then byte length, then body.
      super(FieldEncoding.LENGTH_DELIMITED, ReqData.class);
    }

    /**
     * Must return exactly the number of bytes encode writes, because an enclosing writer uses it
     * as the length prefix. For example, with only wifiInternal set to 5 and regeo set to true,
     * the size is 2 + 2 = 4 bytes: one tag byte and one value byte each.
     */
    @Override
    public int encodedSize(ReqData value) {
      return CellInfo2.ADAPTER.asRepeated().encodedSizeWithTag(1, value.cellList)
              + WifiInfo2.ADAPTER.asRepeated().encodedSizeWithTag(2, value.wifiList)
              + (value.wifiInternal != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.wifiInternal) : 0)
              + (value.cellInternal != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.cellInternal) : 0)
              + (value.consumerApp != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.consumerApp) : 0)
              + (value.regeo != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.regeo) : 0)
              + (value.spare != null ? SpareInfo.ADAPTER.encodedSizeWithTag(7, value.spare) : 0)
              + (value.indoor != null ? ProtoAdapter.BOOL.encodedSizeWithTag(8, value.indoor) : 0)
              + (value.coord != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.coord) : 0)
              + (value.btListInternal != null ? ProtoAdapter.INT64.encodedSizeWithTag(10, value.btListInternal) : 0)
              + (value.btSelfInternal != null ? ProtoAdapter.INT64.encodedSizeWithTag(11, value.btSelfInternal) : 0)
              + BTInfo.ADAPTER.asRepeated().encodedSizeWithTag(12, value.btList)
              + value.unknownFields().size();
    }

    /**
     * Writes the fields in ascending tag order, then the preserved unknown bytes. Null singular
     * fields and empty lists write nothing at all.
     */
    @Override
    public void encode(ProtoWriter writer, ReqData value) throws IOException {
      // Each list element is written as its own tag-1 record with its own length prefix, not as
      // one packed block. Decode therefore sees one tag-1 record per element.
      CellInfo2.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.cellList);
      WifiInfo2.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.wifiList);
      if (value.wifiInternal != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.wifiInternal);
      if (value.cellInternal != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.cellInternal);
      if (value.consumerApp != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.consumerApp);
      if (value.regeo != null) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.regeo);
      if (value.spare != null) SpareInfo.ADAPTER.encodeWithTag(writer, 7, value.spare);
      if (value.indoor != null) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.indoor);
      if (value.coord != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.coord);
      if (value.btListInternal != null) ProtoAdapter.INT64.encodeWithTag(writer, 10, value.btListInternal);
      if (value.btSelfInternal != null) ProtoAdapter.INT64.encodeWithTag(writer, 11, value.btSelfInternal);
      BTInfo.ADAPTER.asRepeated().encodeWithTag(writer, 12, value.btList);
      // The unknown bytes already contain their own tags, so they are copied raw. Placing them
      // last means a reader sees them after all known fields.
      writer.writeBytes(value.unknownFields());
    }

    /**
     * Reads tags until nextTag returns -1, which marks the end of the current message's bytes.
     * Tags may arrive in any order. A repeated tag appends to its list, while a repeated singular
     * tag overwrites the earlier value.
     */
    @Override
    public ReqData decode(ProtoReader reader) throws IOException {
      ReqDataBuilder builder = new ReqDataBuilder();
      // The token from beginMessage scopes the reader to this message's bytes; the same token must
      // be passed to endMessage below.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Decodes one CellInfo2 per tag-1 record and appends it, so the list order matches the
          // order on the wire.
          case 1: builder.cellList.add(CellInfo2.ADAPTER.decode(reader)); break;
          case 2: builder.wifiList.add(WifiInfo2.ADAPTER.decode(reader)); break;
          // Calls the setter rather than assigning the field, so the last occurrence of tag 3 wins
          // if the input repeats it.
          case 3: builder.setWifiInternal(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.setCellInternal(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.setConsumerApp(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.setRegeo(ProtoAdapter.BOOL.decode(reader)); break;
          // A second tag-7 record replaces the first spare record outright; the two records'
          // fields are not merged.
          case 7: builder.setSpare(SpareInfo.ADAPTER.decode(reader)); break;
          case 8: builder.setIndoor(ProtoAdapter.BOOL.decode(reader)); break;
          case 9: builder.setCoord(ProtoAdapter.STRING.decode(reader)); break;
          case 10: builder.setBtListInternal(ProtoAdapter.INT64.decode(reader)); break;
          case 11: builder.setBtSelfInternal(ProtoAdapter.INT64.decode(reader)); break;
          case 12: builder.btList.add(BTInfo.ADAPTER.decode(reader)); break;
          // Unrecognised tags are read as raw values of their reported wire type and stored with
          // their tag numbers. They are re-emitted by encode and counted by encodedSize.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      // Closes the scope opened by beginMessage, returning the reader to the enclosing message, if
      // any.
      reader.endMessage(token);
      return builder.buildReqData();
    }

    /**
     * Returns a copy with every nested message redacted and all unknown bytes dropped. Scalar
     * fields pass through unchanged, since none is marked as sensitive.
     */
    @Override
    public ReqData redact(ReqData value) {
      ReqDataBuilder builder = value.toBuilder();
      Internal.redactElements(builder.cellList, CellInfo2.ADAPTER);
      Internal.redactElements(builder.wifiList, WifiInfo2.ADAPTER);
      // The null check is needed because spare is optional; a redacted spare record has its own
      // nested sdk and gpsList redacted in turn.
      if (builder.spare != null) builder.spare = SpareInfo.ADAPTER.redact(builder.spare);
      Internal.redactElements(builder.btList, BTInfo.ADAPTER);
      // Clearing the unknown bytes keeps unrecognised data, whose meaning cannot be inspected, out
      // of the redacted result.
      builder.clearUnknownFields();
      return builder.buildReqData();
    }
  }

  /**
   * Mutable collector for ReqData fields, used both by callers and by the decoder. The public
   * fields may be assigned directly, which skips the null-element checks done by the list setters.
   */
  final public static class ReqDataBuilder extends Message.Builder<ReqData, ReqDataBuilder> {
    /**
     * Holds whatever list is assigned; it is only copied into an immutable list when the builder
     * builds.
     */
    public List<CellInfo2> cellList;

    public List<WifiInfo2> wifiList;

    public Long wifiInternal;

    public Long cellInternal;

    public String consumerApp;

    public Boolean regeo;

    public SpareInfo spare;

    public Boolean indoor;

    public String coord;

    public Long btListInternal;

    public Long btSelfInternal;

    public List<BTInfo> btList;

    /**
     * Starts every list as empty and mutable, so decode can append without null checks and build
     * never receives a null list.
     */
    public ReqDataBuilder() {
      cellList = Internal.newMutableList();
      wifiList = Internal.newMutableList();
      btList = Internal.newMutableList();
    }

    /**
     * 基站信息列表
     */
    public ReqDataBuilder setCellList(List<CellInfo2> cellList) {
      // Internal.checkElementsNotNull rejects a null list or one holding a null element. The
      // caller's list is then kept by reference, so editing it before build still changes what
      // gets built.
      Internal.checkElementsNotNull(cellList);
      this.cellList = cellList;
      return this;
    }

    /**
     * wifi信息列表
     */
    public ReqDataBuilder setWifiList(List<WifiInfo2> wifiList) {
      Internal.checkElementsNotNull(wifiList);
      this.wifiList = wifiList;
      return this;
    }

    /**
     * Scalar setters accept null, which clears the field so that encode omits it.
     */
    public ReqDataBuilder setWifiInternal(Long wifiInternal) {
      this.wifiInternal = wifiInternal;
      return this;
    }

    public ReqDataBuilder setCellInternal(Long cellInternal) {
      this.cellInternal = cellInternal;
      return this;
    }

    /**
     * 消费端应用信息
     */
    public ReqDataBuilder setConsumerApp(String consumerApp) {
      this.consumerApp = consumerApp;
      return this;
    }

    public ReqDataBuilder setRegeo(Boolean regeo) {
      this.regeo = regeo;
      return this;
    }

    public ReqDataBuilder setSpare(SpareInfo spare) {
      this.spare = spare;
      return this;
    }

    public ReqDataBuilder setIndoor(Boolean indoor) {
      this.indoor = indoor;
      return this;
    }

    public ReqDataBuilder setCoord(String coord) {
      this.coord = coord;
      return this;
    }

    public ReqDataBuilder setBtListInternal(Long btListInternal) {
      this.btListInternal = btListInternal;
      return this;
    }

    public ReqDataBuilder setBtSelfInternal(Long btSelfInternal) {
      this.btSelfInternal = btSelfInternal;
      return this;
    }

    /**
     * 蓝牙信息列表
     */
    public ReqDataBuilder setBtList(List<BTInfo> btList) {
      Internal.checkElementsNotNull(btList);
      this.btList = btList;
      return this;
    }

    /**
     * Required by Message.Builder; it delegates to the typed method below.
     */
    @Override
    public ReqData build() {
      return buildReqData();
    }

    /**
     * Passes the builder's current state and accumulated unknown bytes to the constructor, which
     * copies the lists. A builder used again after build cannot alter an earlier result.
     */
    public ReqData buildReqData() {
      return new ReqData(cellList, wifiList, wifiInternal, cellInternal, consumerApp, regeo, spare, indoor, coord, btListInternal, btSelfInternal, btList, super.buildUnknownFields());
    }
  }

  /**
   * Nested record of ten optional device-state fields, including its own nested SDK location
   * record and a repeated GPS list. It follows the same value, builder and adapter pattern as
   * ReqData.
   */
  final public static class SpareInfo extends Message<SpareInfo, SpareInfo.SpareInfoBuilder> {
    public static final ProtoAdapter<SpareInfo> ADAPTER = new SpareInfoAdapter();

    /**
     * All Boolean defaults here resolve to false, the Integer ones to 0 and clientTime to 0L. As
     * elsewhere, decoding leaves absent fields null rather than applying these values.
     */
    public static final Boolean DEFAULT_IS_SIM_READY = false;

    public static final Integer DEFAULT_WIFI_ENABLE = 0;

    public static final Boolean DEFAULT_CELL_ENABLE = DEFAULT_IS_SIM_READY;

    public static final Integer DEFAULT_PHONE_COUNT = DEFAULT_WIFI_ENABLE;

    public static final Long DEFAULT_CLIENT_TIME = 0L;

    public static final Boolean DEFAULT_IS_HAS_GPS = DEFAULT_CELL_ENABLE;

    public static final Boolean DEFAULT_BT_ENABLE = DEFAULT_IS_HAS_GPS;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean isSimReady;

    /**
     * Declared INT32, not BOOL, so any integer may be sent. A value from 0 to 127 takes one varint
     * byte after the tag.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer wifiEnable;

    /**
     * Boolean counterpart stored at tag 3; unlike wifiEnable, it can only hold true, false or
     * null.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean cellEnable;

    /**
     * INT32 varint field. Negative values would take ten bytes, as with every INT32 in this
     * document.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer phoneCount;

    /**
     * Optional nested SdkLocationInfo record, encoded with tag 5 and a length prefix; redact
     * recurses into it.
     */
    @WireField(
            tag = 5,
            adapter = "com.xiaomi.location.nlp.online.ReqData$SpareInfo$SdkLocationInfo#ADAPTER"
    )
    public final SdkLocationInfo sdk;

    /**
     * Free-text STRING field. An empty string is distinct from null and is still written.
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String networkType;

    /**
     * INT64 varint. The number of bytes grows with magnitude: values below 128 take one byte, and
     * larger values take roughly one byte per seven bits.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long clientTime;

    /**
     * Optional BOOL at tag 8. It is independent of gpsList, which may be non-empty whatever this
     * flag holds.
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean isHasGps;

    /**
     * gps数据列表
     */
    @WireField(
            tag = 9,
            adapter = "com.xiaomi.location.nlp.online.ReqData$SpareInfo$GpsLocationInfo#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<GpsLocationInfo> gpsList;

    /**
     * Last field by tag, which is why encode writes it after the GPS list.
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean btEnable;

    /**
     * Copies gpsList immutably; all other arguments are stored as given, nulls included.
     */
    public SpareInfo(Boolean isSimReady, Integer wifiEnable, Boolean cellEnable, Integer phoneCount, SdkLocationInfo sdk, String networkType, Long clientTime, Boolean isHasGps, List<GpsLocationInfo> gpsList, Boolean btEnable, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.isSimReady = isSimReady;
      this.wifiEnable = wifiEnable;
      this.cellEnable = cellEnable;
      this.phoneCount = phoneCount;
      this.sdk = sdk;
      this.networkType = networkType;
      this.clientTime = clientTime;
      this.isHasGps = isHasGps;
      this.gpsList = Internal.immutableCopyOf("gpsList", gpsList);
      this.btEnable = btEnable;
    }

    @Override
    public SpareInfoBuilder newBuilder() {
      return toBuilder();
    }

    /**
     * Mirrors the constructor in reverse. Only gpsList needs copyOf, because it is the one
     * mutable-capable field.
     */
    public SpareInfoBuilder toBuilder() {
      SpareInfoBuilder builder = new SpareInfoBuilder();
      builder.isSimReady = isSimReady;
      builder.wifiEnable = wifiEnable;
      builder.cellEnable = cellEnable;
      builder.phoneCount = phoneCount;
      builder.sdk = sdk;
      builder.networkType = networkType;
      builder.clientTime = clientTime;
      builder.isHasGps = isHasGps;
      builder.gpsList = Internal.copyOf("gpsList", gpsList);
      builder.btEnable = btEnable;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Compares the unknown bytes first and then each field with null-safe equality; the GPS list
     * comparison is order-sensitive.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof SpareInfo)) return false;
      SpareInfo o = (SpareInfo) other;
      return unknownFields().equals(o.unknownFields())
              && Internal.equals(isSimReady, o.isSimReady)
              && Internal.equals(wifiEnable, o.wifiEnable)
              && Internal.equals(cellEnable, o.cellEnable)
              && Internal.equals(phoneCount, o.phoneCount)
              && Internal.equals(sdk, o.sdk)
              && Internal.equals(networkType, o.networkType)
              && Internal.equals(clientTime, o.clientTime)
              && Internal.equals(isHasGps, o.isHasGps)
              && gpsList.equals(o.gpsList)
              && Internal.equals(btEnable, o.btEnable);
    }

    /**
     * Same cached 37-multiplier fold as ReqData, taken in tag order. The nested sdk record
     * contributes its own cached hash.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (isSimReady != null ? isSimReady.hashCode() : 0);
        result = result * 37 + (wifiEnable != null ? wifiEnable.hashCode() : 0);
        result = result * 37 + (cellEnable != null ? cellEnable.hashCode() : 0);
        result = result * 37 + (phoneCount != null ? phoneCount.hashCode() : 0);
        result = result * 37 + (sdk != null ? sdk.hashCode() : 0);
        result = result * 37 + (networkType != null ? networkType.hashCode() : 0);
        result = result * 37 + (clientTime != null ? clientTime.hashCode() : 0);
        result = result * 37 + (isHasGps != null ? isHasGps.hashCode() : 0);
        result = result * 37 + gpsList.hashCode();
        result = result * 37 + (btEnable != null ? btEnable.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * Labels come from the string literals below, not from the field names. Only non-null fields
     * and a non-empty GPS list are printed.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (isSimReady != null) builder.append(", isSimReady=").append(isSimReady);
      if (wifiEnable != null) builder.append(", wifienable=").append(wifiEnable);
      if (cellEnable != null) builder.append(", cellenable=").append(cellEnable);
      if (phoneCount != null) builder.append(", phoneCount=").append(phoneCount);
      if (sdk != null) builder.append(", sdk=").append(sdk);
      if (networkType != null) builder.append(", networkType=").append(networkType);
      if (clientTime != null) builder.append(", clientTime=").append(clientTime);
      if (isHasGps != null) builder.append(", isHasGps=").append(isHasGps);
      if (!gpsList.isEmpty()) builder.append(", gpsList=").append(gpsList);
      if (btEnable != null) builder.append(", btenable=").append(btEnable);
      return builder.replace(0, 2, "SpareInfo{").append('}').toString();
    }

    /**
     * Adapter for SpareInfo, used whenever ReqData writes or reads its tag-7 field.
     */
    private static final class SpareInfoAdapter extends ProtoAdapter<SpareInfo> {
      SpareInfoAdapter() {
        super(FieldEncoding.LENGTH_DELIMITED, SpareInfo.class);
      }

      /**
       * Sums the tagged size of each present field. For example, isSimReady plus phoneCount set to
       * 2 gives 2 + 2 = 4 bytes. A present sdk record adds one tag byte, a length varint and the
       * sdk's own encodedSize.
       */
      @Override
      public int encodedSize(SpareInfo value) {
        return (value.isSimReady != null ? ProtoAdapter.BOOL.encodedSizeWithTag(1, value.isSimReady) : 0)
                + (value.wifiEnable != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.wifiEnable) : 0)
                + (value.cellEnable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.cellEnable) : 0)
                + (value.phoneCount != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.phoneCount) : 0)
                + (value.sdk != null ? SdkLocationInfo.ADAPTER.encodedSizeWithTag(5, value.sdk) : 0)
                + (value.networkType != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.networkType) : 0)
                + (value.clientTime != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.clientTime) : 0)
                + (value.isHasGps != null ? ProtoAdapter.BOOL.encodedSizeWithTag(8, value.isHasGps) : 0)
                + GpsLocationInfo.ADAPTER.asRepeated().encodedSizeWithTag(9, value.gpsList)
                + (value.btEnable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(10, value.btEnable) : 0)
                + value.unknownFields().size();
      }

      /**
       * Writes fields in tag order, with gpsList between tags 8 and 10, and finishes with the
       * unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, SpareInfo value) throws IOException {
        if (value.isSimReady != null) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.isSimReady);
        if (value.wifiEnable != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.wifiEnable);
        if (value.cellEnable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.cellEnable);
        if (value.phoneCount != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.phoneCount);
        if (value.sdk != null) SdkLocationInfo.ADAPTER.encodeWithTag(writer, 5, value.sdk);
        if (value.networkType != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.networkType);
        if (value.clientTime != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.clientTime);
        if (value.isHasGps != null) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.isHasGps);
        // Writes one tag-9 record per GPS entry; an empty list contributes nothing.
        GpsLocationInfo.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.gpsList);
        if (value.btEnable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.btEnable);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Reads the nested record's bytes until nextTag reports -1. Absent tags stay null, and a
       * repeated singular tag keeps its last value.
       */
      @Override
      public SpareInfo decode(ProtoReader reader) throws IOException {
        SpareInfoBuilder builder = new SpareInfoBuilder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.setIsSimReady(ProtoAdapter.BOOL.decode(reader)); break;
            case 2: builder.setWifiEnable(ProtoAdapter.INT32.decode(reader)); break;
            case 3: builder.setCellEnable(ProtoAdapter.BOOL.decode(reader)); break;
            case 4: builder.setPhoneCount(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.setSdk(SdkLocationInfo.ADAPTER.decode(reader)); break;
            case 6: builder.setNetworkType(ProtoAdapter.STRING.decode(reader)); break;
            case 7: builder.setClientTime(ProtoAdapter.INT64.decode(reader)); break;
            case 8: builder.setIsHasGps(ProtoAdapter.BOOL.decode(reader)); break;
            // Appends each tag-9 record, so the list keeps the order in which entries appear on
            // the wire.
            case 9: builder.gpsList.add(GpsLocationInfo.ADAPTER.decode(reader)); break;
            case 10: builder.setBtEnable(ProtoAdapter.BOOL.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
          }
        }
        reader.endMessage(token);
        return builder.buildSpareInfo();
      }

      /**
       * Redacts the nested sdk record and each GPS entry, then drops this record's unknown bytes.
       */
      @Override
      public SpareInfo redact(SpareInfo value) {
        SpareInfoBuilder builder = value.toBuilder();
        // Skipped when sdk is null, since redact expects a value to work on.
        if (builder.sdk != null) builder.sdk = SdkLocationInfo.ADAPTER.redact(builder.sdk);
        Internal.redactElements(builder.gpsList, GpsLocationInfo.ADAPTER);
        builder.clearUnknownFields();
        return builder.buildSpareInfo();
      }
    }

    /**
     * Single GPS reading inside SpareInfo. It holds a provider string, two doubles, two floats and
     * a 64-bit integer, all optional.
     */
    final public static class GpsLocationInfo extends Message<GpsLocationInfo, GpsLocationInfo.GpsLocationInfoBuilder> {
      public static final ProtoAdapter<GpsLocationInfo> ADAPTER = new GpsLocationInfoAdapter();

      /**
       * Double defaults are 0.0, Float defaults 0f and utc defaults 0L. They are not applied when
       * a tag is absent.
       */
      public static final Double DEFAULT_LON = 0.0;

      public static final Double DEFAULT_LAT = DEFAULT_LON;

      public static final Float DEFAULT_ACC = 0f;

      public static final Float DEFAULT_SPEED = DEFAULT_ACC;

      public static final Long DEFAULT_UTC = 0L;

      @WireField(
              tag = 1,
              adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String provider;

      /**
       * DOUBLE is fixed-width, so a present lon always costs 9 bytes (one tag byte plus eight
       * value bytes), whatever its value.
       */
      @WireField(
              tag = 2,
              adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
      )
      public final Double lon;

      @WireField(
              tag = 3,
              adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
      )
      public final Double lat;

      /**
       * FLOAT is fixed-width at four bytes, so a present acc costs 5 bytes. Values lose precision
       * compared with the double fields above.
       */
      @WireField(
              tag = 4,
              adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
      )
      public final Float acc;

      @WireField(
              tag = 5,
              adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
      )
      public final Float speed;

      /**
       * INT64 varint. A value in the tens of billions needs about five or six varint bytes plus
       * the tag.
       */
      @WireField(
              tag = 6,
              adapter = "com.squareup.wire.ProtoAdapter#INT64"
      )
      public final Long utc;

      /**
       * Stores every argument as given; there is no list field here, so nothing needs copying.
       */
      public GpsLocationInfo(String provider, Double lon, Double lat, Float acc, Float speed, Long utc, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.provider = provider;
        this.lon = lon;
        this.lat = lat;
        this.acc = acc;
        this.speed = speed;
        this.utc = utc;
      }

      @Override
      public GpsLocationInfoBuilder newBuilder() {
        return toBuilder();
      }

      /**
       * Plain field-by-field copy, plus the unknown bytes, so that rebuilding keeps unrecognised
       * tags.
       */
      public GpsLocationInfoBuilder toBuilder() {
        GpsLocationInfoBuilder builder = new GpsLocationInfoBuilder();
        builder.provider = provider;
        builder.lon = lon;
        builder.lat = lat;
        builder.acc = acc;
        builder.speed = speed;
        builder.utc = utc;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * Null-safe equality on boxed numbers follows Double and Float equals: NaN equals NaN, but
       * 0.0 and -0.0 compare unequal.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GpsLocationInfo)) return false;
        GpsLocationInfo o = (GpsLocationInfo) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(provider, o.provider)
                && Internal.equals(lon, o.lon)
                && Internal.equals(lat, o.lat)
                && Internal.equals(acc, o.acc)
                && Internal.equals(speed, o.speed)
                && Internal.equals(utc, o.utc);
      }

      /**
       * Cached 37-multiplier fold in tag order, with 0 for a null field. Double.hashCode mixes the
       * high and low 32 bits of the value.
       */
      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (provider != null ? provider.hashCode() : 0);
          result = result * 37 + (lon != null ? lon.hashCode() : 0);
          result = result * 37 + (lat != null ? lat.hashCode() : 0);
          result = result * 37 + (acc != null ? acc.hashCode() : 0);
          result = result * 37 + (speed != null ? speed.hashCode() : 0);
          result = result * 37 + (utc != null ? utc.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      /**
       * Prints only the non-null fields; with none set, the result is "GpsLocationInfo{}".
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (provider != null) builder.append(", provider=").append(provider);
        if (lon != null) builder.append(", lon=").append(lon);
        if (lat != null) builder.append(", lat=").append(lat);
        if (acc != null) builder.append(", acc=").append(acc);
        if (speed != null) builder.append(", speed=").append(speed);
        if (utc != null) builder.append(", utc=").append(utc);
        return builder.replace(0, 2, "GpsLocationInfo{").append('}').toString();
      }

      /**
       * Adapter for one GPS entry, invoked once per tag-9 record of SpareInfo.
       */
      private static final class GpsLocationInfoAdapter extends ProtoAdapter<GpsLocationInfo> {
        GpsLocationInfoAdapter() {
          super(FieldEncoding.LENGTH_DELIMITED, GpsLocationInfo.class);
        }

        /**
         * For example, with provider "gps", lon, lat, acc and speed set and utc absent, the size
         * is 5 + 9 + 9 + 5 + 5 = 33 bytes. The string costs tag, length and three characters; the
         * doubles and floats are fixed-width.
         */
        @Override
        public int encodedSize(GpsLocationInfo value) {
          return (value.provider != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.provider) : 0)
                  + (value.lon != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.lon) : 0)
                  + (value.lat != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.lat) : 0)
                  + (value.acc != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.acc) : 0)
                  + (value.speed != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.speed) : 0)
                  + (value.utc != null ? ProtoAdapter.INT64.encodedSizeWithTag(6, value.utc) : 0)
                  + value.unknownFields().size();
        }

        /**
         * Writes the six fields in tag order, skipping nulls, and appends the unknown bytes.
         */
        @Override
        public void encode(ProtoWriter writer, GpsLocationInfo value) throws IOException {
          if (value.provider != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.provider);
          if (value.lon != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.lon);
          if (value.lat != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.lat);
          if (value.acc != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.acc);
          if (value.speed != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.speed);
          if (value.utc != null) ProtoAdapter.INT64.encodeWithTag(writer, 6, value.utc);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Decodes the tags of one entry; later duplicates overwrite earlier ones through the
         * setters.
         */
        @Override
        public GpsLocationInfo decode(ProtoReader reader) throws IOException {
          GpsLocationInfoBuilder builder = new GpsLocationInfoBuilder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.setProvider(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.setLon(ProtoAdapter.DOUBLE.decode(reader)); break;
              case 3: builder.setLat(ProtoAdapter.DOUBLE.decode(reader)); break;
              case 4: builder.setAcc(ProtoAdapter.FLOAT.decode(reader)); break;
              case 5: builder.setSpeed(ProtoAdapter.FLOAT.decode(reader)); break;
              case 6: builder.setUtc(ProtoAdapter.INT64.decode(reader)); break;
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
              }
            }
          }
          reader.endMessage(token);
          return builder.buildGpsLocationInfo();
        }

        /**
         * There is no nested message to recurse into, so redaction only drops the unknown bytes.
         */
        @Override
        public GpsLocationInfo redact(GpsLocationInfo value) {
          GpsLocationInfoBuilder builder = value.toBuilder();
          builder.clearUnknownFields();
          return builder.buildGpsLocationInfo();
        }
      }

      /**
       * Builder for one GPS entry. All fields start null, and the setters do no validation.
       */
      final public static class GpsLocationInfoBuilder extends Message.Builder<GpsLocationInfo, GpsLocationInfoBuilder> {
        public String provider;

        public Double lon;

        public Double lat;

        public Float acc;

        public Float speed;

        public Long utc;

        /**
         * Leaves every field null; there is no list to initialise.
         */
        public GpsLocationInfoBuilder() {
        }

        public GpsLocationInfoBuilder setProvider(String provider) {
          this.provider = provider;
          return this;
        }

        public GpsLocationInfoBuilder setLon(Double lon) {
          this.lon = lon;
          return this;
        }

        public GpsLocationInfoBuilder setLat(Double lat) {
          this.lat = lat;
          return this;
        }

        public GpsLocationInfoBuilder setAcc(Float acc) {
          this.acc = acc;
          return this;
        }

        public GpsLocationInfoBuilder setSpeed(Float speed) {
          this.speed = speed;
          return this;
        }

        public GpsLocationInfoBuilder setUtc(Long utc) {
          this.utc = utc;
          return this;
        }

        @Override
        public GpsLocationInfo build() {
          return buildGpsLocationInfo();
        }

        /**
         * Passes the current fields and accumulated unknown bytes straight to the constructor.
         */
        public GpsLocationInfo buildGpsLocationInfo() {
          return new GpsLocationInfo(provider, lon, lat, acc, speed, utc, super.buildUnknownFields());
        }
      }
    }

    /**
     * SDK-supplied location fix nested in SpareInfo. It holds two strings, three doubles and two
     * 64-bit integers, all optional.
     */
    final public static class SdkLocationInfo extends Message<SdkLocationInfo, SdkLocationInfo.SdkLocationInfoBuilder> {
      public static final ProtoAdapter<SdkLocationInfo> ADAPTER = new SdkLocationInfoAdapter();

      /**
       * All the Double defaults are 0.0, and utc and dur default to 0L.
       */
      public static final Double DEFAULT_LON = 0.0;

      public static final Double DEFAULT_LAT = DEFAULT_LON;

      public static final Double DEFAULT_ACC = DEFAULT_LAT;

      public static final Long DEFAULT_UTC = 0L;

      public static final Long DEFAULT_DUR = DEFAULT_UTC;

      /**
       * sdk nlp Name
       */
      @WireField(
              tag = 1,
              adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String nlpName;

      /**
       * 经度
       */
      @WireField(
              tag = 2,
              adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
      )
      public final Double lon;

      /**
       * 纬度
       */
      @WireField(
              tag = 3,
              adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
      )
      public final Double lat;

      /**
       * 精度
       */
      @WireField(
              tag = 4,
              adapter = "com.squareup.wire.ProtoAdapter#DOUBLE"
      )
      public final Double acc;

      /**
       * utc时间
       */
      @WireField(
              tag = 5,
              adapter = "com.squareup.wire.ProtoAdapter#INT64"
      )
      public final Long utc;

      /**
       * STRING field at tag 6, stored apart from nlpName at tag 1.
       */
      @WireField(
              tag = 6,
              adapter = "com.squareup.wire.ProtoAdapter#STRING"
      )
      public final String nlpType;

      /**
       * INT64 varint, stored like utc; a null value omits tag 7.
       */
      @WireField(
              tag = 7,
              adapter = "com.squareup.wire.ProtoAdapter#INT64"
      )
      public final Long dur;

      /**
       * Stores every argument as given, and passes the unknown bytes to the superclass.
       */
      public SdkLocationInfo(String nlpName, Double lon, Double lat, Double acc, Long utc, String nlpType, Long dur, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.nlpName = nlpName;
        this.lon = lon;
        this.lat = lat;
        this.acc = acc;
        this.utc = utc;
        this.nlpType = nlpType;
        this.dur = dur;
      }

      @Override
      public SdkLocationInfoBuilder newBuilder() {
        return toBuilder();
      }

      /**
       * Field-by-field copy plus the unknown bytes, so building the result reproduces this record.
       */
      public SdkLocationInfoBuilder toBuilder() {
        SdkLocationInfoBuilder builder = new SdkLocationInfoBuilder();
        builder.nlpName = nlpName;
        builder.lon = lon;
        builder.lat = lat;
        builder.acc = acc;
        builder.utc = utc;
        builder.nlpType = nlpType;
        builder.dur = dur;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      /**
       * Each of the seven fields must match by value, together with the unknown bytes; Double
       * fields follow Double.equals.
       */
      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SdkLocationInfo)) return false;
        SdkLocationInfo o = (SdkLocationInfo) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(nlpName, o.nlpName)
                && Internal.equals(lon, o.lon)
                && Internal.equals(lat, o.lat)
                && Internal.equals(acc, o.acc)
                && Internal.equals(utc, o.utc)
                && Internal.equals(nlpType, o.nlpType)
                && Internal.equals(dur, o.dur);
      }

      /**
       * Cached 37-multiplier fold in tag order. Long.hashCode XORs the high and low halves, so utc
       * = 4294967297 (2^32 + 1) contributes 0, the same as a null utc.
       */
      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + (nlpName != null ? nlpName.hashCode() : 0);
          result = result * 37 + (lon != null ? lon.hashCode() : 0);
          result = result * 37 + (lat != null ? lat.hashCode() : 0);
          result = result * 37 + (acc != null ? acc.hashCode() : 0);
          result = result * 37 + (utc != null ? utc.hashCode() : 0);
          result = result * 37 + (nlpType != null ? nlpType.hashCode() : 0);
          result = result * 37 + (dur != null ? dur.hashCode() : 0);
          hashCode = result;
        }
        return result;
      }

      /**
       * Prints only the non-null fields between "SdkLocationInfo{" and "}".
       */
      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        if (nlpName != null) builder.append(", nlpName=").append(nlpName);
        if (lon != null) builder.append(", lon=").append(lon);
        if (lat != null) builder.append(", lat=").append(lat);
        if (acc != null) builder.append(", acc=").append(acc);
        if (utc != null) builder.append(", utc=").append(utc);
        if (nlpType != null) builder.append(", nlpType=").append(nlpType);
        if (dur != null) builder.append(", dur=").append(dur);
        return builder.replace(0, 2, "SdkLocationInfo{").append('}').toString();
      }

      /**
       * Adapter used by SpareInfo for its tag-5 field.
       */
      private static final class SdkLocationInfoAdapter extends ProtoAdapter<SdkLocationInfo> {
        SdkLocationInfoAdapter() {
          super(FieldEncoding.LENGTH_DELIMITED, SdkLocationInfo.class);
        }

        /**
         * Here acc is a DOUBLE, so it costs 9 bytes, against 5 for the FLOAT acc in
         * GpsLocationInfo. Together lon, lat and acc add 27 bytes when all three are present.
         */
        @Override
        public int encodedSize(SdkLocationInfo value) {
          return (value.nlpName != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.nlpName) : 0)
                  + (value.lon != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.lon) : 0)
                  + (value.lat != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.lat) : 0)
                  + (value.acc != null ? ProtoAdapter.DOUBLE.encodedSizeWithTag(4, value.acc) : 0)
                  + (value.utc != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.utc) : 0)
                  + (value.nlpType != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.nlpType) : 0)
                  + (value.dur != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.dur) : 0)
                  + value.unknownFields().size();
        }

        /**
         * Writes the present fields in tag order 1 to 7, then the unknown bytes.
         */
        @Override
        public void encode(ProtoWriter writer, SdkLocationInfo value) throws IOException {
          if (value.nlpName != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.nlpName);
          if (value.lon != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.lon);
          if (value.lat != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.lat);
          if (value.acc != null) ProtoAdapter.DOUBLE.encodeWithTag(writer, 4, value.acc);
          if (value.utc != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.utc);
          if (value.nlpType != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.nlpType);
          if (value.dur != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.dur);
          writer.writeBytes(value.unknownFields());
        }

        /**
         * Standard tag loop; a missing tag leaves its field null, and an unknown tag is kept.
         */
        @Override
        public SdkLocationInfo decode(ProtoReader reader) throws IOException {
          SdkLocationInfoBuilder builder = new SdkLocationInfoBuilder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: builder.setNlpName(ProtoAdapter.STRING.decode(reader)); break;
              case 2: builder.setLon(ProtoAdapter.DOUBLE.decode(reader)); break;
              case 3: builder.setLat(ProtoAdapter.DOUBLE.decode(reader)); break;
              case 4: builder.setAcc(ProtoAdapter.DOUBLE.decode(reader)); break;
              case 5: builder.setUtc(ProtoAdapter.INT64.decode(reader)); break;
              case 6: builder.setNlpType(ProtoAdapter.STRING.decode(reader)); break;
              case 7: builder.setDur(ProtoAdapter.INT64.decode(reader)); break;
              default: {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
              }
            }
          }
          reader.endMessage(token);
          return builder.buildSdkLocationInfo();
        }

        /**
         * Leaf record, so only the unknown bytes are cleared.
         */
        @Override
        public SdkLocationInfo redact(SdkLocationInfo value) {
          SdkLocationInfoBuilder builder = value.toBuilder();
          builder.clearUnknownFields();
          return builder.buildSdkLocationInfo();
        }
      }

      /**
       * Builder for SdkLocationInfo; both the decoder and direct callers fill it.
       */
      final public static class SdkLocationInfoBuilder extends Message.Builder<SdkLocationInfo, SdkLocationInfoBuilder> {
        public String nlpName;

        public Double lon;

        public Double lat;

        public Double acc;

        public Long utc;

        public String nlpType;

        public Long dur;

        /**
         * All fields start null.
         */
        public SdkLocationInfoBuilder() {
        }

        /**
         * sdk nlp Name
         */
        public SdkLocationInfoBuilder setNlpName(String nlpName) {
          this.nlpName = nlpName;
          return this;
        }

        /**
         * 经度
         */
        public SdkLocationInfoBuilder setLon(Double lon) {
          this.lon = lon;
          return this;
        }

        /**
         * 纬度
         */
        public SdkLocationInfoBuilder setLat(Double lat) {
          this.lat = lat;
          return this;
        }

        /**
         * 精度
         */
        public SdkLocationInfoBuilder setAcc(Double acc) {
          this.acc = acc;
          return this;
        }

        /**
         * utc时间
         */
        public SdkLocationInfoBuilder setUtc(Long utc) {
          this.utc = utc;
          return this;
        }

        /**
         * Accepts any string, or null to omit tag 6.
         */
        public SdkLocationInfoBuilder setNlpType(String nlpType) {
          this.nlpType = nlpType;
          return this;
        }

        public SdkLocationInfoBuilder setDur(Long dur) {
          this.dur = dur;
          return this;
        }

        @Override
        public SdkLocationInfo build() {
          return buildSdkLocationInfo();
        }

        /**
         * Builds from the current fields and the accumulated unknown bytes.
         */
        public SdkLocationInfo buildSdkLocationInfo() {
          return new SdkLocationInfo(nlpName, lon, lat, acc, utc, nlpType, dur, super.buildUnknownFields());
        }
      }
    }

    /**
     * Builder for SpareInfo. gpsList is the only field that needs initialising, and the decoder
     * appends to it directly.
     */
    final public static class SpareInfoBuilder extends Message.Builder<SpareInfo, SpareInfoBuilder> {
      public Boolean isSimReady;

      public Integer wifiEnable;

      public Boolean cellEnable;

      public Integer phoneCount;

      public SdkLocationInfo sdk;

      public String networkType;

      public Long clientTime;

      public Boolean isHasGps;

      public List<GpsLocationInfo> gpsList;

      public Boolean btEnable;

      /**
       * An empty mutable list lets decode append GPS entries straight away.
       */
      public SpareInfoBuilder() {
        gpsList = Internal.newMutableList();
      }

      public SpareInfoBuilder setIsSimReady(Boolean isSimReady) {
        this.isSimReady = isSimReady;
        return this;
      }

      public SpareInfoBuilder setWifiEnable(Integer wifiEnable) {
        this.wifiEnable = wifiEnable;
        return this;
      }

      public SpareInfoBuilder setCellEnable(Boolean cellEnable) {
        this.cellEnable = cellEnable;
        return this;
      }

      public SpareInfoBuilder setPhoneCount(Integer phoneCount) {
        this.phoneCount = phoneCount;
        return this;
      }

      public SpareInfoBuilder setSdk(SdkLocationInfo sdk) {
        this.sdk = sdk;
        return this;
      }

      public SpareInfoBuilder setNetworkType(String networkType) {
        this.networkType = networkType;
        return this;
      }

      public SpareInfoBuilder setClientTime(Long clientTime) {
        this.clientTime = clientTime;
        return this;
      }

      public SpareInfoBuilder setIsHasGps(Boolean isHasGps) {
        this.isHasGps = isHasGps;
        return this;
      }

      /**
       * gps数据列表
       */
      public SpareInfoBuilder setGpsList(List<GpsLocationInfo> gpsList) {
        // Rejects a null list or a null entry; the accepted list is kept by reference until build
        // copies it.
        Internal.checkElementsNotNull(gpsList);
        this.gpsList = gpsList;
        return this;
      }

      public SpareInfoBuilder setBtEnable(Boolean btEnable) {
        this.btEnable = btEnable;
        return this;
      }

      @Override
      public SpareInfo build() {
        return buildSpareInfo();
      }

      /**
       * The constructor copies gpsList, so later edits to this builder do not reach the built
       * record.
       */
      public SpareInfo buildSpareInfo() {
        return new SpareInfo(isSimReady, wifiEnable, cellEnable, phoneCount, sdk, networkType, clientTime, isHasGps, gpsList, btEnable, super.buildUnknownFields());
      }
    }
  }

  /**
   * One Bluetooth device entry in ReqData's tag-12 list. It holds three strings, six integers and
   * three booleans, all optional.
   */
  final public static class BTInfo extends Message<BTInfo, BTInfo.BTInfoBuilder> {
    public static final ProtoAdapter<BTInfo> ADAPTER = new BTInfoAdapter();

    /**
     * The Integer defaults all chain to 0 and the Boolean ones to false.
     */
    public static final Integer DEFAULT_MAJOR_CLASS = 0;

    public static final Integer DEFAULT_DEVICE_CLASS = DEFAULT_MAJOR_CLASS;

    public static final Integer DEFAULT_STATE = DEFAULT_DEVICE_CLASS;

    public static final Integer DEFAULT_RSSI = DEFAULT_STATE;

    public static final Integer DEFAULT_TYPE = DEFAULT_RSSI;

    public static final Integer DEFAULT_DESCRIBE = DEFAULT_TYPE;

    public static final Boolean DEFAULT_IS_PAIRED = false;

    public static final Boolean DEFAULT_IS_CONNECT = DEFAULT_IS_PAIRED;

    public static final Boolean DEFAULT_IS_IN_SCAN = DEFAULT_IS_CONNECT;

    /**
     * 蓝牙名字
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String name;

    /**
     * 蓝牙MAC
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String address;

    /**
     * class主类
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer majorClass;

    /**
     * class子类
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer deviceClass;

    /**
     * INT32 field at tag 5; as with the other integers, a negative value costs eleven bytes with
     * its tag.
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer state;

    /**
     * 信号强度
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer rssi;

    /**
     * 蓝牙类型
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer type;

    /**
     * Universally Unique Identifiers
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String uuid;

    /**
     * INT32 field at tag 9, encoded like state.
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer describe;

    /**
     * 是否已经配对
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean isPaired;

    /**
     * 是否已经连接
     */
    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean isConnect;

    /**
     * 是否在扫描列表中
     */
    @WireField(
            tag = 12,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean isInScan;

    /**
     * Stores every argument as given; there are no lists to copy.
     */
    public BTInfo(String name, String address, Integer majorClass, Integer deviceClass, Integer state, Integer rssi, Integer type, String uuid, Integer describe, Boolean isPaired, Boolean isConnect, Boolean isInScan, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.name = name;
      this.address = address;
      this.majorClass = majorClass;
      this.deviceClass = deviceClass;
      this.state = state;
      this.rssi = rssi;
      this.type = type;
      this.uuid = uuid;
      this.describe = describe;
      this.isPaired = isPaired;
      this.isConnect = isConnect;
      this.isInScan = isInScan;
    }

    @Override
    public BTInfoBuilder newBuilder() {
      return toBuilder();
    }

    /**
     * Copies all twelve fields and the unknown bytes into a fresh builder.
     */
    public BTInfoBuilder toBuilder() {
      BTInfoBuilder builder = new BTInfoBuilder();
      builder.name = name;
      builder.address = address;
      builder.majorClass = majorClass;
      builder.deviceClass = deviceClass;
      builder.state = state;
      builder.rssi = rssi;
      builder.type = type;
      builder.uuid = uuid;
      builder.describe = describe;
      builder.isPaired = isPaired;
      builder.isConnect = isConnect;
      builder.isInScan = isInScan;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * All twelve fields plus the unknown bytes must match; the string fields compare
     * case-sensitively through String.equals.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof BTInfo)) return false;
      BTInfo o = (BTInfo) other;
      return unknownFields().equals(o.unknownFields())
              && Internal.equals(name, o.name)
              && Internal.equals(address, o.address)
              && Internal.equals(majorClass, o.majorClass)
              && Internal.equals(deviceClass, o.deviceClass)
              && Internal.equals(state, o.state)
              && Internal.equals(rssi, o.rssi)
              && Internal.equals(type, o.type)
              && Internal.equals(uuid, o.uuid)
              && Internal.equals(describe, o.describe)
              && Internal.equals(isPaired, o.isPaired)
              && Internal.equals(isConnect, o.isConnect)
              && Internal.equals(isInScan, o.isInScan);
    }

    /**
     * Cached 37-multiplier fold over the twelve fields in tag order, with 0 for null.
     * Boolean.hashCode gives 1231 for true and 1237 for false.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (name != null ? name.hashCode() : 0);
        result = result * 37 + (address != null ? address.hashCode() : 0);
        result = result * 37 + (majorClass != null ? majorClass.hashCode() : 0);
        result = result * 37 + (deviceClass != null ? deviceClass.hashCode() : 0);
        result = result * 37 + (state != null ? state.hashCode() : 0);
        result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
        result = result * 37 + (type != null ? type.hashCode() : 0);
        result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
        result = result * 37 + (describe != null ? describe.hashCode() : 0);
        result = result * 37 + (isPaired != null ? isPaired.hashCode() : 0);
        result = result * 37 + (isConnect != null ? isConnect.hashCode() : 0);
        result = result * 37 + (isInScan != null ? isInScan.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * Prints only the non-null fields inside "BTInfo{...}".
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (name != null) builder.append(", name=").append(name);
      if (address != null) builder.append(", address=").append(address);
      if (majorClass != null) builder.append(", majorClass=").append(majorClass);
      if (deviceClass != null) builder.append(", deviceClass=").append(deviceClass);
      if (state != null) builder.append(", state=").append(state);
      if (rssi != null) builder.append(", rssi=").append(rssi);
      if (type != null) builder.append(", type=").append(type);
      if (uuid != null) builder.append(", uuid=").append(uuid);
      if (describe != null) builder.append(", describe=").append(describe);
      if (isPaired != null) builder.append(", isPaired=").append(isPaired);
      if (isConnect != null) builder.append(", isConnect=").append(isConnect);
      if (isInScan != null) builder.append(", isInScan=").append(isInScan);
      return builder.replace(0, 2, "BTInfo{").append('}').toString();
    }

    /**
     * Adapter for one Bluetooth entry, called for each tag-12 record in ReqData.
     */
    private static final class BTInfoAdapter extends ProtoAdapter<BTInfo> {
      BTInfoAdapter() {
        super(FieldEncoding.LENGTH_DELIMITED, BTInfo.class);
      }

      /**
       * Negative INT32 values are sign-extended to ten varint bytes. For example, rssi = -60 costs
       * 1 + 10 = 11 bytes, while rssi = 60 costs only 2.
       */
      @Override
      public int encodedSize(BTInfo value) {
        return (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.name) : 0)
                + (value.address != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.address) : 0)
                + (value.majorClass != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.majorClass) : 0)
                + (value.deviceClass != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.deviceClass) : 0)
                + (value.state != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.state) : 0)
                + (value.rssi != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.rssi) : 0)
                + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.type) : 0)
                + (value.uuid != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.uuid) : 0)
                + (value.describe != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.describe) : 0)
                + (value.isPaired != null ? ProtoAdapter.BOOL.encodedSizeWithTag(10, value.isPaired) : 0)
                + (value.isConnect != null ? ProtoAdapter.BOOL.encodedSizeWithTag(11, value.isConnect) : 0)
                + (value.isInScan != null ? ProtoAdapter.BOOL.encodedSizeWithTag(12, value.isInScan) : 0)
                + value.unknownFields().size();
      }

      /**
       * Writes the present fields in tag order 1 to 12, then the unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, BTInfo value) throws IOException {
        if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
        if (value.address != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.address);
        if (value.majorClass != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.majorClass);
        if (value.deviceClass != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.deviceClass);
        if (value.state != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.state);
        if (value.rssi != null) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.rssi);
        if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.type);
        if (value.uuid != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.uuid);
        if (value.describe != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.describe);
        if (value.isPaired != null) ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.isPaired);
        if (value.isConnect != null) ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.isConnect);
        if (value.isInScan != null) ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.isInScan);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Standard tag loop; duplicate singular tags keep the last value.
       */
      @Override
      public BTInfo decode(ProtoReader reader) throws IOException {
        BTInfoBuilder builder = new BTInfoBuilder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.setName(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.setAddress(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.setMajorClass(ProtoAdapter.INT32.decode(reader)); break;
            case 4: builder.setDeviceClass(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.setState(ProtoAdapter.INT32.decode(reader)); break;
            case 6: builder.setRssi(ProtoAdapter.INT32.decode(reader)); break;
            case 7: builder.setType(ProtoAdapter.INT32.decode(reader)); break;
            case 8: builder.setUuid(ProtoAdapter.STRING.decode(reader)); break;
            case 9: builder.setDescribe(ProtoAdapter.INT32.decode(reader)); break;
            case 10: builder.setIsPaired(ProtoAdapter.BOOL.decode(reader)); break;
            case 11: builder.setIsConnect(ProtoAdapter.BOOL.decode(reader)); break;
            case 12: builder.setIsInScan(ProtoAdapter.BOOL.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
          }
        }
        reader.endMessage(token);
        return builder.buildBTInfo();
      }

      /**
       * No nested messages, so only the unknown bytes are dropped; the name, address and uuid
       * strings are kept.
       */
      @Override
      public BTInfo redact(BTInfo value) {
        BTInfoBuilder builder = value.toBuilder();
        builder.clearUnknownFields();
        return builder.buildBTInfo();
      }
    }

    /**
     * Builder for BTInfo with a fluent setter for each field.
     */
    final public static class BTInfoBuilder extends Message.Builder<BTInfo, BTInfoBuilder> {
      public String name;

      public String address;

      public Integer majorClass;

      public Integer deviceClass;

      public Integer state;

      public Integer rssi;

      public Integer type;

      public String uuid;

      public Integer describe;

      public Boolean isPaired;

      public Boolean isConnect;

      public Boolean isInScan;

      /**
       * All fields start null.
       */
      public BTInfoBuilder() {
      }

      /**
       * 蓝牙名字
       */
      public BTInfoBuilder setName(String name) {
        this.name = name;
        return this;
      }

      /**
       * 蓝牙MAC
       */
      public BTInfoBuilder setAddress(String address) {
        this.address = address;
        return this;
      }

      /**
       * class主类
       */
      public BTInfoBuilder setMajorClass(Integer majorClass) {
        this.majorClass = majorClass;
        return this;
      }

      /**
       * class子类
       */
      public BTInfoBuilder setDeviceClass(Integer deviceClass) {
        this.deviceClass = deviceClass;
        return this;
      }

      /**
       * Accepts any integer, or null to omit tag 5.
       */
      public BTInfoBuilder setState(Integer state) {
        this.state = state;
        return this;
      }

      /**
       * 信号强度
       */
      public BTInfoBuilder setRssi(Integer rssi) {
        this.rssi = rssi;
        return this;
      }

      /**
       * 蓝牙类型
       */
      public BTInfoBuilder setType(Integer type) {
        this.type = type;
        return this;
      }

      /**
       * Universally Unique Identifiers
       */
      public BTInfoBuilder setUuid(String uuid) {
        this.uuid = uuid;
        return this;
      }

      /**
       * Accepts any integer, or null to omit tag 9.
       */
      public BTInfoBuilder setDescribe(Integer describe) {
        this.describe = describe;
        return this;
      }

      /**
       * 是否已经配对
       */
      public BTInfoBuilder setIsPaired(Boolean isPaired) {
        this.isPaired = isPaired;
        return this;
      }

      /**
       * 是否已经连接
       */
      public BTInfoBuilder setIsConnect(Boolean isConnect) {
        this.isConnect = isConnect;
        return this;
      }

      /**
       * 是否在扫描列表中
       */
      public BTInfoBuilder setIsInScan(Boolean isInScan) {
        this.isInScan = isInScan;
        return this;
      }

      @Override
      public BTInfo build() {
        return buildBTInfo();
      }

      /**
       * Builds from the twelve current fields and the accumulated unknown bytes.
       */
      public BTInfo buildBTInfo() {
        return new BTInfo(name, address, majorClass, deviceClass, state, rssi, type, uuid, describe, isPaired, isConnect, isInScan, super.buildUnknownFields());
      }
    }
  }

  /**
   * One Wi-Fi scan entry in ReqData's tag-2 list, with two strings, two integers and a boolean,
   * all optional.
   */
  final public static class WifiInfo2 extends Message<WifiInfo2, WifiInfo2.WifiInfoBuilder> {
    public static final ProtoAdapter<WifiInfo2> ADAPTER = new WifiInfoAdapter();

    /**
     * The two Integer defaults are 0 and connected defaults to false.
     */
    public static final Integer DEFAULT_DBM = 0;

    public static final Boolean DEFAULT_CONNECTED = false;

    public static final Integer DEFAULT_FREQUENCY = DEFAULT_DBM;

    /**
     * wifi的bssid
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String bssid;

    /**
     * wifi中的dbm
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer dbm;

    /**
     * 是否是连接状态
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean connected;

    /**
     * 频率
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer frequency;

    /**
     * SSID
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String ssid;

    /**
     * Stores every argument as given and passes the unknown bytes to the superclass.
     */
    public WifiInfo2(String bssid, Integer dbm, Boolean connected, Integer frequency, String ssid, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.bssid = bssid;
      this.dbm = dbm;
      this.connected = connected;
      this.frequency = frequency;
      this.ssid = ssid;
    }

    @Override
    public WifiInfoBuilder newBuilder() {
      return toBuilder();
    }

    /**
     * Copies all five fields and the unknown bytes into a fresh builder.
     */
    public WifiInfoBuilder toBuilder() {
      WifiInfoBuilder builder = new WifiInfoBuilder();
      builder.bssid = bssid;
      builder.dbm = dbm;
      builder.connected = connected;
      builder.frequency = frequency;
      builder.ssid = ssid;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * All five fields and the unknown bytes must match for two entries to be equal.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof WifiInfo2)) return false;
      WifiInfo2 o = (WifiInfo2) other;
      return unknownFields().equals(o.unknownFields())
              && Internal.equals(bssid, o.bssid)
              && Internal.equals(dbm, o.dbm)
              && Internal.equals(connected, o.connected)
              && Internal.equals(frequency, o.frequency)
              && Internal.equals(ssid, o.ssid);
    }

    /**
     * For example, with only dbm = 5 set and U as the unknown-bytes hash, the result is
     * ((((U*37+0)*37+5)*37+0)*37+0), cached in the hashCode field.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (bssid != null ? bssid.hashCode() : 0);
        result = result * 37 + (dbm != null ? dbm.hashCode() : 0);
        result = result * 37 + (connected != null ? connected.hashCode() : 0);
        result = result * 37 + (frequency != null ? frequency.hashCode() : 0);
        result = result * 37 + (ssid != null ? ssid.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * The printed prefix is "WifiInfo{", taken from the literal below rather than from the class
     * name.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (bssid != null) builder.append(", bssid=").append(bssid);
      if (dbm != null) builder.append(", dbm=").append(dbm);
      if (connected != null) builder.append(", connected=").append(connected);
      if (frequency != null) builder.append(", frequency=").append(frequency);
      if (ssid != null) builder.append(", ssid=").append(ssid);
      return builder.replace(0, 2, "WifiInfo{").append('}').toString();
    }

    /**
     * Adapter for one Wi-Fi entry, called once per tag-2 record in ReqData.
     */
    private static final class WifiInfoAdapter extends ProtoAdapter<WifiInfo2> {
      WifiInfoAdapter() {
        super(FieldEncoding.LENGTH_DELIMITED, WifiInfo2.class);
      }

      /**
       * For example, with a 17-character bssid, dbm = -70, connected set and frequency = 2412, the
       * size is 19 + 11 + 2 + 3 = 35 bytes. As a list element, ReqData adds a tag byte and a
       * one-byte length, for 37 in total.
       */
      @Override
      public int encodedSize(WifiInfo2 value) {
        return (value.bssid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.bssid) : 0)
                + (value.dbm != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.dbm) : 0)
                + (value.connected != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.connected) : 0)
                + (value.frequency != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.frequency) : 0)
                + (value.ssid != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.ssid) : 0)
                + value.unknownFields().size();
      }

      /**
       * Writes the present fields in tag order 1 to 5, then the unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, WifiInfo2 value) throws IOException {
        if (value.bssid != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.bssid);
        if (value.dbm != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.dbm);
        if (value.connected != null) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.connected);
        if (value.frequency != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.frequency);
        if (value.ssid != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.ssid);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Standard tag loop; absent tags leave null, and unknown tags are kept for re-encoding.
       */
      @Override
      public WifiInfo2 decode(ProtoReader reader) throws IOException {
        WifiInfoBuilder builder = new WifiInfoBuilder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.setBssid(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.setDbm(ProtoAdapter.INT32.decode(reader)); break;
            case 3: builder.setConnected(ProtoAdapter.BOOL.decode(reader)); break;
            case 4: builder.setFrequency(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.setSsid(ProtoAdapter.STRING.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
          }
        }
        reader.endMessage(token);
        return builder.buildWifiInfo();
      }

      /**
       * Leaf record, so only the unknown bytes are cleared; bssid and ssid pass through unchanged.
       */
      @Override
      public WifiInfo2 redact(WifiInfo2 value) {
        WifiInfoBuilder builder = value.toBuilder();
        builder.clearUnknownFields();
        return builder.buildWifiInfo();
      }
    }

    /**
     * Builder for WifiInfo2, filled by the decoder or directly by callers.
     */
    final public static class WifiInfoBuilder extends Message.Builder<WifiInfo2, WifiInfoBuilder> {
      public String bssid;

      public Integer dbm;

      public Boolean connected;

      public Integer frequency;

      public String ssid;

      /**
       * All fields start null.
       */
      public WifiInfoBuilder() {
      }

      /**
       * wifi的bssid
       */
      public WifiInfoBuilder setBssid(String bssid) {
        this.bssid = bssid;
        return this;
      }

      /**
       * wifi中的dbm
       */
      public WifiInfoBuilder setDbm(Integer dbm) {
        this.dbm = dbm;
        return this;
      }

      /**
       * 是否是连接状态
       */
      public WifiInfoBuilder setConnected(Boolean connected) {
        this.connected = connected;
        return this;
      }

      /**
       * 频率
       */
      public WifiInfoBuilder setFrequency(Integer frequency) {
        this.frequency = frequency;
        return this;
      }

      /**
       * SSID
       */
      public WifiInfoBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
      }

      @Override
      public WifiInfo2 build() {
        return buildWifiInfo();
      }

      /**
       * Builds from the five current fields and the accumulated unknown bytes.
       */
      public WifiInfo2 buildWifiInfo() {
        return new WifiInfo2(bssid, dbm, connected, frequency, ssid, super.buildUnknownFields());
      }
    }
  }

  /**
   * One cell entry in ReqData's tag-1 list, with eight integer or boolean fields and one string,
   * all optional.
   */
  final public static class CellInfo2 extends Message<CellInfo2, CellInfo2.CellInfoBuilder> {
    public static final ProtoAdapter<CellInfo2> ADAPTER = new CellInfoAdapter();

    /**
     * Every Integer default chains back to 0, and connected defaults to false.
     */
    public static final Integer DEFAULT_MCC = 0;

    public static final Integer DEFAULT_MNC = DEFAULT_MCC;

    public static final Integer DEFAULT_LAC = DEFAULT_MNC;

    public static final Integer DEFAULT_CID = DEFAULT_LAC;

    public static final Integer DEFAULT_DBM = DEFAULT_CID;

    public static final Boolean DEFAULT_CONNECTED = false;

    public static final Integer DEFAULT_SOURCE = DEFAULT_DBM;

    public static final Integer DEFAULT_NTYPE = DEFAULT_SOURCE;

    /**
     * mcc 基站信息
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer mcc;

    /**
     * mnc 基站信息
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer mnc;

    /**
     * lac 基站信息
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer lac;

    /**
     * cid 基站信息
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer cid;

    /**
     * dbm 基站信息
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer dbm;

    /**
     * 连接状态
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean connected;

    /**
     * INT32 field at tag 7; null omits it.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer source;

    /**
     * INT32 field at tag 8, encoded as a varint like the other integers.
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer ntype;

    /**
     * The only STRING field in this record, written with a length prefix when non-null.
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String radio;

    /**
     * Stores every argument as given; the unknown bytes go to the superclass.
     */
    public CellInfo2(Integer mcc, Integer mnc, Integer lac, Integer cid, Integer dbm, Boolean connected, Integer source, Integer ntype, String radio, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.mcc = mcc;
      this.mnc = mnc;
      this.lac = lac;
      this.cid = cid;
      this.dbm = dbm;
      this.connected = connected;
      this.source = source;
      this.ntype = ntype;
      this.radio = radio;
    }

    @Override
    public CellInfoBuilder newBuilder() {
      return toBuilder();
    }

    /**
     * Copies all nine fields and the unknown bytes into a fresh builder.
     */
    public CellInfoBuilder toBuilder() {
      CellInfoBuilder builder = new CellInfoBuilder();
      builder.mcc = mcc;
      builder.mnc = mnc;
      builder.lac = lac;
      builder.cid = cid;
      builder.dbm = dbm;
      builder.connected = connected;
      builder.source = source;
      builder.ntype = ntype;
      builder.radio = radio;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * All nine fields and the unknown bytes must match; a null field only equals another null.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof CellInfo2)) return false;
      CellInfo2 o = (CellInfo2) other;
      return unknownFields().equals(o.unknownFields())
              && Internal.equals(mcc, o.mcc)
              && Internal.equals(mnc, o.mnc)
              && Internal.equals(lac, o.lac)
              && Internal.equals(cid, o.cid)
              && Internal.equals(dbm, o.dbm)
              && Internal.equals(connected, o.connected)
              && Internal.equals(source, o.source)
              && Internal.equals(ntype, o.ntype)
              && Internal.equals(radio, o.radio);
    }

    /**
     * Cached 37-multiplier fold over the nine fields in tag order, with 0 for null;
     * Integer.hashCode is the value itself.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (mcc != null ? mcc.hashCode() : 0);
        result = result * 37 + (mnc != null ? mnc.hashCode() : 0);
        result = result * 37 + (lac != null ? lac.hashCode() : 0);
        result = result * 37 + (cid != null ? cid.hashCode() : 0);
        result = result * 37 + (dbm != null ? dbm.hashCode() : 0);
        result = result * 37 + (connected != null ? connected.hashCode() : 0);
        result = result * 37 + (source != null ? source.hashCode() : 0);
        result = result * 37 + (ntype != null ? ntype.hashCode() : 0);
        result = result * 37 + (radio != null ? radio.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * The printed prefix is "CellInfo{", taken from the literal below, and only non-null fields
     * appear.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (mcc != null) builder.append(", mcc=").append(mcc);
      if (mnc != null) builder.append(", mnc=").append(mnc);
      if (lac != null) builder.append(", lac=").append(lac);
      if (cid != null) builder.append(", cid=").append(cid);
      if (dbm != null) builder.append(", dbm=").append(dbm);
      if (connected != null) builder.append(", connected=").append(connected);
      if (source != null) builder.append(", source=").append(source);
      if (ntype != null) builder.append(", ntype=").append(ntype);
      if (radio != null) builder.append(", radio=").append(radio);
      return builder.replace(0, 2, "CellInfo{").append('}').toString();
    }

    /**
     * Adapter for one cell entry, called once per tag-1 record in ReqData.
     */
    private static final class CellInfoAdapter extends ProtoAdapter<CellInfo2> {
      CellInfoAdapter() {
        super(FieldEncoding.LENGTH_DELIMITED, CellInfo2.class);
      }

      /**
       * Integer sizes depend on magnitude and sign. For example, mcc = 300 needs a two-byte varint
       * and costs 3 bytes, cid values up to 127 cost 2, and a negative dbm costs 11.
       */
      @Override
      public int encodedSize(CellInfo2 value) {
        return (value.mcc != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.mcc) : 0)
                + (value.mnc != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.mnc) : 0)
                + (value.lac != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.lac) : 0)
                + (value.cid != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.cid) : 0)
                + (value.dbm != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.dbm) : 0)
                + (value.connected != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.connected) : 0)
                + (value.source != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.source) : 0)
                + (value.ntype != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.ntype) : 0)
                + (value.radio != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.radio) : 0)
                + value.unknownFields().size();
      }

      /**
       * Writes the present fields in tag order 1 to 9, then the unknown bytes.
       */
      @Override
      public void encode(ProtoWriter writer, CellInfo2 value) throws IOException {
        if (value.mcc != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.mcc);
        if (value.mnc != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.mnc);
        if (value.lac != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.lac);
        if (value.cid != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.cid);
        if (value.dbm != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.dbm);
        if (value.connected != null) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.connected);
        if (value.source != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.source);
        if (value.ntype != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.ntype);
        if (value.radio != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.radio);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Standard tag loop; the setters make the last duplicate of a singular tag win.
       */
      @Override
      public CellInfo2 decode(ProtoReader reader) throws IOException {
        CellInfoBuilder builder = new CellInfoBuilder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.setMcc(ProtoAdapter.INT32.decode(reader)); break;
            case 2: builder.setMnc(ProtoAdapter.INT32.decode(reader)); break;
            case 3: builder.setLac(ProtoAdapter.INT32.decode(reader)); break;
            case 4: builder.setCid(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.setDbm(ProtoAdapter.INT32.decode(reader)); break;
            case 6: builder.setConnected(ProtoAdapter.BOOL.decode(reader)); break;
            case 7: builder.setSource(ProtoAdapter.INT32.decode(reader)); break;
            case 8: builder.setNtype(ProtoAdapter.INT32.decode(reader)); break;
            case 9: builder.setRadio(ProtoAdapter.STRING.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
          }
        }
        reader.endMessage(token);
        return builder.buildCellInfo();
      }

      /**
       * Leaf record, so redaction only drops the unknown bytes.
       */
      @Override
      public CellInfo2 redact(CellInfo2 value) {
        CellInfoBuilder builder = value.toBuilder();
        builder.clearUnknownFields();
        return builder.buildCellInfo();
      }
    }

    /**
     * Builder for CellInfo2 with a fluent setter per field; none of the setters validates its
     * value.
     */
    final public static class CellInfoBuilder extends Message.Builder<CellInfo2, CellInfoBuilder> {
      public Integer mcc;

      public Integer mnc;

      public Integer lac;

      public Integer cid;

      public Integer dbm;

      public Boolean connected;

      public Integer source;

      public Integer ntype;

      public String radio;

      /**
       * All fields start null.
       */
      public CellInfoBuilder() {
      }

      /**
       * mcc 基站信息
       */
      public CellInfoBuilder setMcc(Integer mcc) {
        this.mcc = mcc;
        return this;
      }

      /**
       * mnc 基站信息
       */
      public CellInfoBuilder setMnc(Integer mnc) {
        this.mnc = mnc;
        return this;
      }

      /**
       * lac 基站信息
       */
      public CellInfoBuilder setLac(Integer lac) {
        this.lac = lac;
        return this;
      }

      /**
       * cid 基站信息
       */
      public CellInfoBuilder setCid(Integer cid) {
        this.cid = cid;
        return this;
      }

      /**
       * dbm 基站信息
       */
      public CellInfoBuilder setDbm(Integer dbm) {
        this.dbm = dbm;
        return this;
      }

      /**
       * 连接状态
       */
      public CellInfoBuilder setConnected(Boolean connected) {
        this.connected = connected;
        return this;
      }

      /**
       * Accepts any integer, or null to omit tag 7.
       */
      public CellInfoBuilder setSource(Integer source) {
        this.source = source;
        return this;
      }

      public CellInfoBuilder setNtype(Integer ntype) {
        this.ntype = ntype;
        return this;
      }

      public CellInfoBuilder setRadio(String radio) {
        this.radio = radio;
        return this;
      }

      @Override
      public CellInfo2 build() {
        return buildCellInfo();
      }

      /**
       * Builds from the nine current fields and the accumulated unknown bytes.
       */
      public CellInfo2 buildCellInfo() {
        return new CellInfo2(mcc, mnc, lac, cid, dbm, connected, source, ntype, radio, super.buildUnknownFields());
      }
    }
  }
}
