/*
 * Builds and sends the SMS that places an order. startPurchase checks the SEND_SMS permission and
 * the stored purchase fields. It packs them as tagged fields into a bit string, pads it to whole
 * bytes, encrypts it with a key derived from a config string and Base32-encodes it. orderMessage
 * then holds the keyword, a decoded config value and that text. startSending hands the message to
 * SendSmsThread, which shares retryCount and orderMessage with this class. fillParams and
 * readConfig save and restore the billing fields through PrefsStore slots.
 */
package com.solsatra.android2d.iap.billings.sms;

import com.solsatra.android.LATAM.GloftPSHU.Base32Encoder;
import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.IapEvents;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billings.BillingManager;
import com.solsatra.android2d.iap.utils.BitStringUtil;
import com.solsatra.android2d.iap.utils.CryptoUtil;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.RequestConfig;

import java.util.Locale;

public final class SMSBilling extends BillingManager
{
  /**
   * This is the text that SendSmsThread sends. appendMessage builds it, and SendSmsThread shortens
   * it on its first retry.
   */
  String orderMessage;
  
  public SMSBilling()
  {
    this.billingName = IapUtils.getConfigString(R.string.k_SMSBilling);
    // Each new SMSBilling replaces the static receiver that SmsSendResultReceiver registers and
    // SmsTimeoutTask unregisters.
    responseReceiver = new SMSBilling$SMSResponseReceiver(this);
  }
  
  // Gives SendSmsThread access to the inherited validity check.
  static boolean isValidAddress(String address)
  {
    return isValid(address);
  }
  
  /**
   * Adds the part and one space, so the finished message ends with a space, and skips null parts.
   * orderMessage must already be set, as startPurchase sets it to empty.
   */
  private void appendMessage(String part)
  {
    if (part != null) {
      this.orderMessage += part + " ";
    }
  }
  
  /**
   * Counts failed send attempts for the current order: startPurchase resets it to 0 and
   * SendSmsThread increments it.
   */
  static int retryCount = 0;
  public static SMSBilling$SMSResponseReceiver responseReceiver;
  
  /**
   * Dots and colons become spaces, the text is split on single spaces, and only five-character
   * words that parseNumber accepts count as candidates. A candidate that matches the stored
   * expected code is returned at once; otherwise the last candidate wins, or "-1" if there was
   * none. For "Code: 12345." the words are "Code", "" and "12345".
   */
  public static String parseCode(String message)
  {
    message = message.replace('.', ' ');
    message = message.replace(':', ' ');
    String[] words = message.split(" ");
    

    String expected = PrefsStore.getExpectedCode();
    int code = -1;
    for (int index = 0; index < words.length; index++) {
      int number = IapUtils.parseNumber(words[index]);
      if ((number != -1) && (words[index].length() == 5))
      {
        if ((expected != null) && (expected.length() > 0) && 
          (IapUtils.matches(String.valueOf(number), expected)))
        {
          return String.valueOf(number);
        }
        code = number;
      }
    }
    return String.valueOf(code);
  }
  
  final void startSending()
  {
    new SendSmsThread(this).start();
  }
  
  @Override
  public final void fillParams(String contentId)
  {
    // readConfig reads back slots 28 and 30 to 33, and startPurchase reads the product id from
    // slot 46.
    PrefsStore.setValue(contentId, 28);
    PrefsStore.setValue(this.smsKeyword, 30);
    PrefsStore.setValue(this.billingInfo, 31);
    PrefsStore.setValue(this.orderCode, 32);
    PrefsStore.setValue(this.type, 33);
    PrefsStore.setValue(IapManager.getCatalog().productId, 46);
    if (IapManager.isWaitingRetry()) {
      PrefsStore.setValue(getParam("hint_wp8"), 36);
    }
  }
  
  @Override
  public final void startPurchase(String contentId)
  {
    IapManager.receiverWasUnregistered = false;
    // Without SEND_SMS the purchase ends at once with result 3 and code -16.
    GameWrapper.checkPermission("android.permission.SEND_SMS");
    if (!GameWrapper.permissionGranted)
    {
      IapManager.setPendingPurchase(false);
      IapManager.setResult(3);
      IapManager.setResultCode(-16);
      PrefsStore.putString(IapEvents.stateKeys[0], "0");
      javax.microedition.midlet.c.ajk = 2;
      return;
    }
    if (IapManager.isWaitingRetry()) {
      return;
    }
    IapManager.setTestMode(true);
    IapManager.setPendingPurchase(false);
    PrefsStore.putString(IapEvents.stateKeys[0], "0");
    this.orderMessage = "";
    
    String keyword = this.smsKeyword;
    
    String gameCode = IapManager.getGameCode();
    String userToken = IapManager.loadUserToken();
    String productId = PrefsStore.getValue(46);
    String order = this.orderCode;
    String language = IapManager.getLanguage().toUpperCase(Locale.US);
    String encodedOrder;
    String storedDeviceId;
    if ((IapManager.getDeviceId() != null) && (!IapManager.getDeviceId().equals(""))) {
      storedDeviceId = IapManager.getDeviceId();
    } else {
      storedDeviceId = "0";
    }
    String deviceId = RequestConfig.getDeviceId();
    HttpRequest.prepare();
    String secondaryId = RequestConfig.getSecondaryId();
    String orderNumber = String.valueOf(PrefsStore.getOrderNumber());
    
    String counterTag = "ct";
    int counter = PrefsStore.getCounter();
    counterTag = counterTag + counter;
    
    String extraValue = PrefsStore.getValue(44);
    if ((extraValue == null) || (extraValue.equals(""))) {
      extraValue = "0";
    }
    String optionalValue = PrefsStore.getValue(48);
    if ((language == null) || (language.equals(""))) {
      language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
    }
    // A missing order field gives code -5 and a missing content id gives -2. Both checks return
    // before anything is sent.
    if (!isValid(gameCode) || !isValid(userToken) || !isValid(productId) || !isValid(order))
    {
      IapManager.setResult(3);
      IapManager.setResultCode(-5);
      return;
    }
    if (!isValid(contentId))
    {
      IapManager.setResult(3);
      IapManager.setResultCode(-2);
      return;
    }
    // The header is eight bits, ending in 00 for type "7" and in 01 otherwise. Each later field is
    // added under a six-character binary tag.
    String bits = this.type.equals("7") ? "100000" + "00" : "100000" + "01";
    
    bits = bits + BitStringUtil.encodeField("000000", gameCode);
    bits = bits + BitStringUtil.encodeField("000001", userToken);
    bits = bits + BitStringUtil.encodeField("000010", productId);
    bits = bits + BitStringUtil.encodeField("000011", order);
    bits = bits + BitStringUtil.encodeField("000100", language);
    
    bits = bits + BitStringUtil.encodeField("000101", IapUtils.getConfigString(R.string.k_INAPPType));
    bits = bits + BitStringUtil.encodeField("010000", contentId);
    // A missing stored device id was replaced by "0" above, and "0" leaves this field out.
    if (!storedDeviceId.equals("0")) {
      bits = bits + BitStringUtil.encodeField("000111", storedDeviceId);
    }
    // Only one identifier field is added. Payment mode 2 uses the secondary id alone. Other modes
    // use the device id under the tag from getIdTag, or 111111, and fall back to the secondary id.
    // The text "null" counts as absent.
    if (IapManager.getPaymentMode() == 2)
    {
      if ((secondaryId != null) && (!secondaryId.equals("null"))) {
        bits = bits + BitStringUtil.encodeField("011001", secondaryId);
      }
    }
    else if ((deviceId != null) && (!deviceId.equals("null"))) {
      String idTag = BitStringUtil.getIdTag(deviceId);
      bits = bits + BitStringUtil.encodeField(idTag == null ? "111111" : idTag, deviceId);
    } else if ((secondaryId != null) && (!secondaryId.equals("null"))) {
      bits = bits + BitStringUtil.encodeField("011001", secondaryId);
    }
    bits = bits + BitStringUtil.encodeField("001110", orderNumber);
    bits = bits + BitStringUtil.encodeField("001111", String.valueOf(counter));
    bits = bits + BitStringUtil.encodeField("010110", String.valueOf(extraValue));
    if ((optionalValue != null) && (!optionalValue.equals(""))) {
      bits = bits + BitStringUtil.encodeField("011000", optionalValue);
    }
    // Pad the bit string to whole bytes.
    int length = bits.length();
    if (length % 8 != 0) {
      do
      {
        bits = bits + "0";
        length++;
      } while (length % 8 != 0);
    }
    byte[] data = BitStringUtil.toBytes(bits);
    String keyText = IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_kSMS));
    byte[] key = CryptoUtil.deriveKey(keyText);
    // The encrypted bytes are Base32-encoded so the order can be sent as SMS text.
    byte[] encrypted = CryptoUtil.encrypt(data, key);
    
    Base32Encoder encoder = new Base32Encoder();
    encodedOrder = "" + new String(encoder.encode(encrypted));
    
    // The message becomes keyword, decoded k_glorder value and encoded order, each followed by a
    // space. SendSmsThread removes the middle part on its retry.
    appendMessage(keyword);
    appendMessage(IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_glorder)));
    appendMessage(encodedOrder);
    
    this.orderMessage.trim();
    
    IapManager.setLogEnabled(true);
    IapManager.setResult(1);
    retryCount = 0;
    startSending();
  }
  
  @Override
  public final String readConfig()
  {
    this.smsKeyword = PrefsStore.getValue(30);
    this.billingInfo = PrefsStore.getValue(31);
    this.orderCode = PrefsStore.getValue(32);
    this.type = PrefsStore.getValue(33);
    return PrefsStore.getValue(28);
  }
}
