/*
 * Runs a screen that connects over Bluetooth RFCOMM to a paired device, sends it a numeric setting
 * and on/off commands, and shows a live reading it reports back. A connect tap goes through
 * connectBT, then findBluetooth (the user picks a paired device from a dialog), then
 * openBluetooth. openBluetooth opens the socket on a background thread, starts the
 * beginListenForData reader and sends "C" to load the current state. The reader turns
 * newline-ended ASCII lines into condition and killime, and a half-second refresh thread paints
 * killime on the UI while read is set. The UI thread, the reader and the connect thread all share
 * connected, read, condition and killime; commands are written only while connected is true.
 */
package com.almetec.aqsesetup;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.palaima.smoothbluetooth.SmoothBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Handles every button through one onClick, switching on the view id; the Bluetooth state and the
 * shared flags below live in fields so that the worker threads and UI callbacks can reach them.
 */
public class esetup extends AppCompatActivity implements View.OnClickListener{
    Button connect,send,minus,add,check,iKilltime,iSensor,stop;
    Switch aSwitch;
    EditText val;
    TextView deviceNameView,livereading,details,setDefault;
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket bluetoothSocket;
    BluetoothDevice bluetoothDevice;
    OutputStream outputStream;
    InputStream inputStream;
    /**
     * workerThread is the socket reader started by beginListenForData; refreshThread is the UI
     * repaint loop started in onCreate.
     */
    Thread workerThread,refreshThread;
    /**
     * readBuffer collects the bytes of the line being received (1024 at most), and
     * readBufferPosition is the next free slot, reset to 0 at each newline.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because closeBluetooth and onDestroy set it on the UI thread while the reader loop
     * checks it on its own thread.
     */
    volatile boolean stopWorker;
    /**
     * connected becomes true once the streams are open; read makes the refresh loop show killime;
     * count records that warningTimer has been created, so cancel is never called on null;
     * condition holds the last ON/OFF the device reported.
     */
    boolean connected=false,condition=false,read=false,count=false;
    /**
     * connectView and esetupView are the two screens swapped on connect and disconnect; loading is
     * the overlay shown while choosing a device; warning is the overlay raised after a low
     * reading.
     */
    ConstraintLayout connectView,esetupView,loading,warning;
    /**
     * led is made visible when reading starts, and led1 when reading stops or the link drops; only
     * one of the two shows at a time.
     */
    LottieAnimationView led,led1;
    CountDownTimer warningTimer;
    /**
     * Keeps the last raw line that was neither ON nor OFF, whether or not it parsed as a number.
     */
    String qsVal;
    /**
     * Last number taken from the device or from the field; it starts at 0 and the refresh loop
     * displays it.
     */
    int killime;
    private static final BroadcastReceiver MydeviceReceiver=null;
    private SmoothBluetooth mSmoothBluetooth;
    private BluetoothAdapter mBluetoothAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esetup);
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = (AdView) findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        connect = (Button) findViewById(R.id.connectB);
        send = (Button) findViewById(R.id.send);
        minus = (Button) findViewById(R.id.minus);
        add = (Button) findViewById(R.id.add);
        check = (Button) findViewById(R.id.check);
        iKilltime = (Button) findViewById(R.id.infokilltime);
        iSensor = (Button) findViewById(R.id.infosensor);
        stop =(Button) findViewById(R.id.stop);
        aSwitch = (Switch) findViewById(R.id.switch1);
        val =(EditText) findViewById(R.id.killtime);
        deviceNameView= (TextView) findViewById(R.id.nameDevice);
        livereading=(TextView) findViewById(R.id.sensorval);
        details=(TextView) findViewById(R.id.detail);
        setDefault=(TextView) findViewById(R.id.setdeafault);

        connectView=(ConstraintLayout)findViewById(R.id.connect);
        esetupView=(ConstraintLayout)findViewById(R.id.setup);
        loading=(ConstraintLayout)findViewById(R.id.load);
        warning=(ConstraintLayout)findViewById(R.id.cons);
        led=(LottieAnimationView) findViewById(R.id.led);
        led1=(LottieAnimationView) findViewById(R.id.led1);

        connect.setOnClickListener(this);
        send.setOnClickListener(this);
        add.setOnClickListener(esetup.this);
        minus.setOnClickListener(esetup.this);
        aSwitch.setOnClickListener(esetup.this);
        check.setOnClickListener(esetup.this);
        iKilltime.setOnClickListener(esetup.this);;
        iSensor.setOnClickListener(esetup.this);
        stop.setOnClickListener(esetup.this);
        details.setOnClickListener(esetup.this);
        setDefault.setOnClickListener(esetup.this);

        // A null adapter means the device has no Bluetooth hardware, so the Bluetooth paths below
        // are skipped.
        bluetoothAdapter=bluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter==null){
            Toast.makeText(this,"BLUETOOTH NOT ENABLED",Toast.LENGTH_LONG).show();
        }else{
            // Asks the system to turn Bluetooth on, with request code 0.
            Intent enableBTDevice = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTDevice, 0);
            Toast.makeText(this,"NO DEVICE CONNECTED",Toast.LENGTH_LONG).show();
        }

        // killime is still 0 here, so the field starts at "0".
        val.setText(String.valueOf(killime));
        val.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int Keycode, KeyEvent keyEvent) {
                // The listener runs for both key down and key up of Enter, so the field is parsed
                // each time; parseInt needs the field to hold a decimal integer.
                if(Keycode == KeyEvent.KEYCODE_ENTER){
                    if(val.getText().toString().isEmpty()){
                        val.setText("0");
                    }
                    killime=Integer.parseInt(val.getText().toString());
                }
                // Returning false leaves the key for the EditText to handle as usual.
                return false;
            }
        });

        // Every 500 ms this thread posts one repaint to the UI thread, because views may only be
        // touched there.
        refreshThread = new Thread() {
            @Override
            public void run() {
                while(!isInterrupted()) {
                    try {
                        Thread.sleep(500);
                        //noinspection Convert2Lambda
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(read){

                                    // Background tints need API 21 or higher; on older devices
                                    // only the number text changes.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // Bands: above 400 is green, 201 to 400 yellow, 200 or
                                        // less red. For example 450 gives green, 300 gives yellow,
                                        // and 150 gives red plus the warning one second later.
                                        if(killime>400){
                                            livereading.setBackgroundTintList(getResources().getColorStateList(R.color.green));
                                            warning.setVisibility(View.GONE);
                                            // count is false until the first red reading, and
                                            // warningTimer is null until then.
                                            if(count){
                                                warningTimer.cancel();
                                            }
                                        }else if(killime>200){
                                            livereading.setBackgroundTintList(getResources().getColorStateList(R.color.yellow));
                                            warning.setVisibility(View.GONE);
                                            if(count){
                                                warningTimer.cancel();
                                            }
                                        }
                                        else{
                                            livereading.setBackgroundTintList(getResources().getColorStateList(R.color.red));
                                            // While the reading stays red, each 500 ms pass starts
                                            // another one-second timer and overwrites
                                            // warningTimer, so cancel only reaches the newest one
                                            // and the others run to onFinish.
                                            warningTimer=new CountDownTimer(1000,100) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    // An older timer may end after the reading
                                                    // has turned good; it shows nothing then.
                                                    if(killime>200){
                                                        return;
                                                    }
                                                    warning.setVisibility(View.VISIBLE);
                                                    warning.bringToFront();
                                                }

                                            }.start();
                                            count =true;
                                        }
                                    }
                                    // The number is updated on every pass while reading, at any
                                    // API level.
                                    livereading.setText(String.valueOf(killime));
                                }
                                else {
                                    // With reading off, the display shows 0 and any tint and
                                    // warning are cleared.
                                    livereading.setText("0");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        livereading.setBackgroundTintList(null);
                                        warning.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // sleep clears the flag; set it again so the loop ends at destroy.
                        interrupt();
                    }
                }
            }
        };
        refreshThread.start();

        // The filter covers connect, disconnect-request and disconnect events of the ACL link, and
        // the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter);

    }
    /**
     * Of the actions it gets, only ACL disconnect leads to any action: the screen goes back to
     * connect and connected, read and count are cleared, so no further writes go out and the
     * display returns to 0.
     */
    private final BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
            }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){

            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){

            }else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)){

            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                connectView.setVisibility(View.VISIBLE);
                esetupView.setVisibility(View.GONE);
                led1.setVisibility(View.VISIBLE);
                led.setVisibility(View.GONE);
                connected=false;
                read=false;
                count=false;
            }
        }
    };
    @Override
    public void onClick(View view) {
        // Each case matches one view id set up in onCreate; unknown ids fall to default and do
        // nothing.
        switch (view.getId()){
            case R.id.connectB:
                if(bluetoothAdapter==null){
                    Snackbar.make(view,"BLUETOOTH NOT ENABLED",Snackbar.LENGTH_LONG).show();
                }else{
                    // connectBT runs straight away and does not wait for the user to answer the
                    // enable request.
                    Intent enableBTDevice = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTDevice, 0);
                    connectBT(view);
                }
                break;
            case R.id.send:
                try{
                    if(connected){
                        // Sends the field text framed by "A" and "E"; for example a field reading
                        // 120 sends the five bytes "A120E". The text goes out exactly as typed.
                        outputStream.write(("A"+val.getText().toString()+"E").getBytes());
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
                // The snackbar appears whether or not a write took place.
                Snackbar.make(view,"SENT",Snackbar.LENGTH_LONG).show();
                break;
            case R.id.add:
                // Keeps the stepper at or below 255. Above 255 the stepper and field are reset to
                // 255; below it, the value steps up by one.
                if(stepperValue>255){
                    stepperValue=255;
                    val.setText("255");
                }
                if(stepperValue<255){
                    stepperValue++;
                    val.setText(String.valueOf(stepperValue));
                }
                break;
            // The stepper stops at 0 and never goes negative.
            case R.id.minus:
                if(stepperValue>0){
                    stepperValue--;
                    val.setText(String.valueOf(stepperValue));
                }
                break;
            // The same "G" goes out for both directions; the ON/OFF label follows the local switch
            // state, not a reply from the device.
            case R.id.switch1:
                try{
                    if(connected){
                        outputStream.write("G".getBytes());
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
                if (aSwitch.isChecked()){
                    aSwitch.setText("ON");
                    Snackbar.make(view,"AQS is turn ON",Snackbar.LENGTH_LONG).show();
                }else {
                    aSwitch.setText("OFF");
                    Snackbar.make(view,"AQS is turn OFF",Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.check:
                // When there is no connection, a check tap changes nothing.
                if(connected){
                    led1.setVisibility(View.GONE);
                    led.setVisibility(View.VISIBLE);
                    // Check acts only while connected. It parses the field into stepperValue, then
                    // starts live reading. An empty field becomes 0, as on Enter.
                    if(val.getText().toString().isEmpty()){
                        val.setText("0");
                    }
                    stepperValue= Integer.parseInt(val.getText().toString());
                    // Setting read lets the refresh loop start painting killime; "I" is sent after
                    // the flag is set.
                    read=true;
                    try{
                        outputStream.write("I".getBytes());
                    }
                    catch(IOException e){
                        e.printStackTrace();

                    }
                    check.setVisibility(View.GONE);
                    stop.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.infokilltime:
                // Builds an info dialog from the info layout. The local details hides the field of
                // the same name inside this case.
                AlertDialog.Builder dialogBUilder=new AlertDialog.Builder(esetup.this);
                View dialogView=getLayoutInflater().inflate(R.layout.info,null);
                dialogBUilder.setView(dialogView);
                final AlertDialog dialog=dialogBUilder.create();
                TextView title=(TextView) dialogView.findViewById(R.id.tittle);
                TextView details=(TextView) dialogView.findViewById(R.id.details);
                title.setText("info kill time");
                details.setText(R.string.infokilltime);
                dialog.show();
                break;
            case R.id.infosensor:
                AlertDialog.Builder dialogBUilder1=new AlertDialog.Builder(esetup.this);
                View dialogView1=getLayoutInflater().inflate(R.layout.info,null);
                dialogBUilder1.setView(dialogView1);
                final AlertDialog dialog1=dialogBUilder1.create();
                TextView title1=(TextView) dialogView1.findViewById(R.id.tittle);
                TextView details1=(TextView) dialogView1.findViewById(R.id.details);
                title1.setText("info sensor");
                details1.setText(R.string.infosensor);
                dialog1.show();
                break;
            // read is cleared even when there is no connection, so the display falls back to 0 on
            // the next refresh.
            case R.id.stop:
                read=false;
                if(connected){
                    led1.setVisibility(View.VISIBLE);
                    led.setVisibility(View.GONE);
                    try{
                        // "L" is written first. If it throws, the catch skips the killime reload
                        // below.
                        outputStream.write("L".getBytes());

                        killime=0;
                        // Once reading stops, killime goes back to the number in the field; an empty
                        // field becomes 0, as on Enter.
                        if(val.getText().toString().isEmpty()){
                            val.setText("0");
                        }
                        killime= Integer.parseInt(val.getText().toString());
                        System.out.println("here"+killime);
                    }
                    catch(IOException e){
                        e.printStackTrace();

                    }
                    check.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                }
                break;
            case R.id.detail:
                // Opens the page in whatever app handles ACTION_VIEW for that address.
                Uri uriUrl = Uri.parse("https://www.facebook.com/examplepage");
                Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            // Only while connected, the field is set to 65 and "A65E" is sent; stepperValue is
            // left as it was.
            case R.id.setdeafault:
                try{
                    if(connected){
                        val.setText("65");
                        outputStream.write("A65E".getBytes());
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
                Snackbar.make(view,"SENT",Snackbar.LENGTH_LONG).show();

                break;
            default:
                break;
        }


    }

    /**
     * Stepper value for the field. Typed text reaches it only through check, which parses the
     * field, or through a new connection, which copies killime.
     */
    int stepperValue=0;
    /**
     * Works as a toggle: with no connection it starts device selection; with a connection it
     * closes the link, resets the field to "0" and clears connected.
     */
    public  void connectBT(View v){
        if(connected==false){
            findBluetooth(v);
        }else{
            closeBluetooth();
            val.setText("0");
            connected=false;
        }

    }

    /**
     * Lists the names of bonded devices in the set's iteration order; with none paired, no dialog
     * opens and nothing happens.
     */
    void findBluetooth(View v){
        Set<BluetoothDevice> pairedDevices=bluetoothAdapter.getBondedDevices();
        String Device[] = new String[pairedDevices.size()];
        if(pairedDevices.size()>0){
            int i=0;
            for (BluetoothDevice device:pairedDevices){
                Device[i]=device.getName();
                i++;
            }

            android.app.AlertDialog.Builder dialogBUilder=new android.app.AlertDialog.Builder(this);
            final View dialogView=getLayoutInflater().inflate(R.layout.list_device,null);
            dialogBUilder.setView(dialogView);
            final ListView listView=(ListView)dialogView.findViewById(R.id.listView);

            // Index 0 exists here because the size check above passed.
            System.out.println(Device[0]);
            ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,Device);
            listView.setAdapter(arrayAdapter);
            final android.app.AlertDialog listIt=dialogBUilder.create();
            listIt.show();
            // The loading overlay shows while the list is open; any dismissal hides it, including
            // the one made when an item is tapped.
            listIt.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    loading.setVisibility(View.GONE);
                }
            });
            loading.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    listIt.dismiss();
                    // The device is found again by its name, so among devices sharing a name the
                    // first in iteration order wins; if none matches, bluetoothDevice keeps its
                    // earlier value.
                    for(BluetoothDevice device:pairedDevices){
                        if(device.getName().equals(Device[i])){
                            bluetoothDevice=device;
                            break;
                        }
                    }
                    openBluetooth(view,Device[i]);
                }
            });

        }

    }


    /**
     * Needs bluetoothDevice to be set before it is called.
     */
    void openBluetooth(final View v,String deviceName){

        final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID

        deviceNameView.setText("connecting..."+"\n"+deviceName);
        // Connecting and the wait for the reply to C run on their own thread so the screen stays
        // responsive; view changes go back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // connect() blocks until the link is up or fails. On failure, the outer catch
                    // closes the socket and hides the loading view, and connected stays false.
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                    bluetoothSocket.connect();
                    outputStream = bluetoothSocket.getOutputStream();
                    inputStream = bluetoothSocket.getInputStream();

                    // The reader starts before connected is set and before "C" is written, so it
                    // is already listening when the reply arrives.
                    beginListenForData();
                    connected=true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectView.setVisibility(View.GONE);
                            esetupView.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            Snackbar.make(v,"Connected",Snackbar.LENGTH_LONG).show();
                        }
                    });
                    try{
                        if(connected){
                            // "C" asks for the device state; the reader stores an ON or OFF line
                            // in condition and a numeric line in killime.
                            outputStream.write("C".getBytes());
                            try {
                                // This thread waits one second so the reader can parse the reply
                                // to C and update condition and killime before they are copied
                                // into the switch and the field.
                                Thread.sleep(1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(condition){
                                            aSwitch.setChecked(true);
                                            aSwitch.setText("ON");
                                        }
                                        else {
                                            aSwitch.setChecked(false);
                                            aSwitch.setText("OFF");
                                        }
                                        // Keeps the stepper in step with the value read from the
                                        // device, so add and minus begin from it.
                                        stepperValue=killime;
                                        val.setText(String.valueOf(killime));
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // This catch covers socket creation, connect and opening the streams.
                    e.printStackTrace();
                    if(bluetoothSocket!=null){
                        try{
                            bluetoothSocket.close();
                        }catch(IOException e1){
                            e1.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            Snackbar.make(v,"Connection failed",Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Sets stopWorker first so the reader leaves its loop at its next check. Then it closes the
     * output stream, the input stream and the socket in that order; the first close that throws
     * skips the rest and the toast. Needs streams from an earlier connection.
     */
    void closeBluetooth(){
        stopWorker = true;
        try {
            outputStream.close();
            inputStream.close();
            bluetoothSocket.close();
            Toast.makeText(esetup.this,"AQS Disconnected", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls available() instead of blocking in read, and splits what arrives into lines at each
     * newline byte.
     */
    void beginListenForData(){

        // Byte 10 is the ASCII line feed.
        final byte delimeter = 10;

        stopWorker = false;
        readBufferPosition = 0;
        // Each call gets a fresh empty buffer, so bytes from an earlier connection never leak into
        // the first line.
        readBuffer = new byte[1024];
        workerThread = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                    try {
                        int bytesAvailable = inputStream.available();
                        // With nothing to read the loop goes straight round again without
                        // sleeping.
                        if (bytesAvailable > 0) {
                            byte[] packetBytes = new byte[bytesAvailable];
                            inputStream.read(packetBytes);
                            for (int i = 0; i < bytesAvailable; i++) {
                                byte b = packetBytes[i];
                                // Example: receiving "350\r\n" stores '3','5','0','\r'; at the
                                // line feed the string "350\r" is trimmed to "350" and killime
                                // becomes 350.
                                if (b == delimeter) {
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                    // The line is decoded as US-ASCII and trimmed before it is
                                    // compared, so a trailing carriage return or spaces still
                                    // match ON and OFF.
                                    final String data = new String(encodedBytes, "US-ASCII");
                                    System.out.println(data);
                                    if(data.trim().equals("ON")){
                                        System.out.println("1");
                                        condition =true;
                                    }else if(data.trim().equals("OFF")){
                                        System.out.println("0");
                                        condition=false;
                                    }
                                    else {
                                        qsVal=data;
                                        try{
                                            // A line that is not a plain integer is dropped here
                                            // and killime keeps its previous value.
                                            killime=Integer.parseInt(data.trim());
                                        }catch(Exception e){

                                        }
                                    }
                                    readBufferPosition = 0;
                                } else if (readBufferPosition < readBuffer.length) {
                                    readBuffer[readBufferPosition++] = b;
                                }
                            }
                        }
                    } catch (IOException ex) {
                        // A read error, for example after closeBluetooth has closed the stream,
                        // ends the loop.
                        stopWorker = true;
                    }
                }
            }
        });
        workerThread.start();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ends the refresh loop and the reader, and releases the receiver, so none outlives the
        // screen.
        refreshThread.interrupt();
        stopWorker = true;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves the setup screen for the connect screen and drops the link; on the
        // connect screen it moves the task to the background instead of finishing the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(esetupView.getVisibility()==View.VISIBLE){
                connectView.setVisibility(View.VISIBLE);
                esetupView.setVisibility(View.GONE);
                led1.setVisibility(View.VISIBLE);
                led.setVisibility(View.GONE);
                if(connected){
                    try{
                        // "L" goes out before the link closes, so the device is told to stop
                        // before the socket goes away.
                        outputStream.write("L".getBytes());
                    }
                    catch(IOException e){
                        e.printStackTrace();

                    }
                    check.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                }
                closeBluetooth();
                connected=false;
                read=false;

            }else{
                this.moveTaskToBack(true);
            }
        }

        // false is returned for every key, the back key included.
        return false;
    }

    void findBluetoothh(View v){}
}
