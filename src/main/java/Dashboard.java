import controlP5.ControlP5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class Dashboard extends PApplet {

Serial    port;
ControlP5 cp5;

ArrayList<String> irCodes = new ArrayList<String>();
final int    MAX_IR_CODES = 5;

// Datos de telemetría
float pitch, roll, yaw, temp;
int ax, ay, az, gx, gy, gz;
float ax_g, ay_g, az_g;  // Aceleración en unidades g

// Historial para gráfico
final int MAX_HISTORY = 200;
ArrayList<Integer> histAx = new ArrayList<Integer>();
ArrayList<Integer> histAy = new ArrayList<Integer>();
ArrayList<Integer> histAz = new ArrayList<Integer>();
ArrayList<Float> histAxG = new ArrayList<Float>();
ArrayList<Float> histAyG = new ArrayList<Float>();
ArrayList<Float> histAzG = new ArrayList<Float>();

// Opciones gráfico
boolean showX = true, showY = false, showZ = false, useRaw = true;

// Fuentes y colores
PFont fontH1, fontH2, fontText;
int pitchColor, rollColor, yawColor;

// Calibración
boolean calibrating = true;
int calStart, calDur = 9000;

// Servos y motores
int servo1Angle = 90;
int servo2Angle = 90;
int motorSelect = 0; // 0=Motor1, 1=Motor2, 2=Ambos
int motorVelocity = 0; // -255 .. 255
int motorTime = 1000;  // ms
int lastMotorSend = 0;
boolean motorPending = false; // comando retenido por el límite de 50 ms

public void setup() {
  surface.setLocation(100,100);
  frameRate(144);
  
  // Asignar colores a los ejes
  pitchColor = color(255, 128, 0);    // Naranja
  rollColor = color(128, 0, 255);     // Púrpura
  yawColor = color(0, 255, 255);      // Cian
  
  // Fuentes
  fontH1 = createFont("Arial Bold", 28);
  fontH2 = createFont("Arial", 20);
  fontText = createFont("Arial", 14);
  
  // UI central
  cp5 = new ControlP5(this);
  // Lista para seleccionar COM
  String[] ports = Serial.list();
  // The list height is ports.length*20, so it is zero when no port is found.
  cp5.addDropdownList("serialPort")
     .setLabel("COM")  // Sin acentos!
     .setPosition(300,31)
     .setSize(160,ports.length*20)
     .setItemHeight(20)
     .setBarHeight(20)
     .setFont(fontText)
     .addItems(Arrays.asList(ports))
     .setValue(0);
  // The first listed port opens automatically at startup.
  if (ports.length > 0) {
    openSerialPort(ports[0]);
  }
  // Toggles X/Y/Z y Raw
  int togY = 340;
  cp5.addToggle("showX").setLabel("X").setPosition(40,togY).setSize(30,15).setValue(true);
  cp5.addToggle("showY").setLabel("Y").setPosition(80,togY).setSize(30,15);
  cp5.addToggle("showZ").setLabel("Z").setPosition(120,togY).setSize(30,15);
  cp5.addToggle("useRaw").setLabel("Raw").setPosition(160,togY).setSize(45,15).setValue(true);

  // Botón Calibrar
  float telX = 40;
  // With width 1280 this gives 560, which puts the button at x 610.
  float telW = width/2 - 80;
  cp5.addButton("calibrar")
     .setLabel("CALIBRAR")
     .setPosition(telX + telW + 10, 80)
     .setSize(80, 30)
     .setFont(fontText);
  
  // This uses width and height, which are set by settings() before setup() runs.
  setupServosMotors();
  calStart = millis();
}

public void draw() {
  if (motorPending) sendMotorCommand();
  background(18);
  if (calibrating) {
    drawCalibrationBarFull();
    return;
  }
  drawHeader();
  drawTelemetryPanel();
  drawIRPanel();
  drawCubePanel();
  drawGraphSection();
  drawServosMotorsPanel();
}

// Encabezado
public void drawHeader() {
  textFont(fontH1);
  fill(220);
  textAlign(LEFT, CENTER);
  text("M0-V Dashboard", 40, 40);
}

public void drawTelemetryPanel() {
  float x = 40, y = 80, w = width/2 - 80, h = 240, p = 16;
  noStroke(); fill(40,200); rect(x,y,w,h,8);
  
  textFont(fontH2); fill(200); text("Telemetría", x+p, y+p);
  textFont(fontText);
  
  float ty = y+p+32;
  // Orientación con colores específicos
  fill(235); 
  text("Pitch:", x+p, ty); 
  fill(pitchColor);
  text(nf(pitch,1,2)+"°", x+p+60, ty);
  
  fill(235); 
  text("Roll:", x+p, ty+24); 
  fill(rollColor);
  text(nf(roll,1,2)+"°", x+p+60, ty+24);
  
  fill(235); 
  text("Yaw:", x+p, ty+48); 
  fill(yawColor);
  text(nf(yaw,1,2)+"°", x+p+60, ty+48);
  
  // Temperatura
  fill(235); text("Temp: "+nf(temp,1,2)+" °C", x+p, ty+72);
  
  // Aceleración en LSB
  fill(235); text("Acel (raw):", x+p, ty+100);
  fill(255,0,0);   text("X:"+ax, x+p+100, ty+100);
  fill(0,255,0);   text("Y:"+ay, x+p+160, ty+100);
  fill(0,0,255);   text("Z:"+az, x+p+220, ty+100);
  
  // Aceleración en g
  fill(235); text("Acel (g):", x+p, ty+124);
  fill(255,0,0);   text("X:"+nf(ax_g,1,3)+"g", x+p+100, ty+124);
  fill(0,255,0);   text("Y:"+nf(ay_g,1,3)+"g", x+p+160, ty+124);
  fill(0,0,255);   text("Z:"+nf(az_g,1,3)+"g", x+p+220, ty+124);
  
  // Giroscopio
  fill(235); 
  text("Gyro → X:"+gx+"  Y:"+gy+"  Z:"+gz, x+p, ty+156);
}

public synchronized void drawIRPanel() {
  // Fondo panel
  noStroke();
  fill(40,200);
  rect(480,30,width/2-80,100,8);
  // Título
  textFont(fontH2);
  fill(200);
  textAlign(LEFT,CENTER);
  text("IR Received (hex)", 490,42);
  // Lista de códigos
  textFont(fontText);
  fill(180);
  // Five codes, 16 px apart from y 60, end at 124, inside the panel that spans 30 to 130.
  for (int i=0;i<irCodes.size();i++){
    text(irCodes.get(i), 490, 60+i*16);
  }
}

// Escala para el sensor (más grande en pantalla)
float sensorScale = 50.0f;

public void drawCubePanel() {
  float x = width/2 + 20, y = 80, w = 300, h = 200;
  
  // Dimensiones en milímetros
  float sx_mm = 4.0f;    // 4 mm
  float sy_mm = 4.0f;    // 4 mm
  float sz_mm = 0.9f;    // 0.9 mm
  
  // Dimensiones en pixeles a escala 50
  float sx = sx_mm * sensorScale;  // 200px
  float sy = sy_mm * sensorScale;  // 200px
  float sz = sz_mm * sensorScale;  // 45px (delgado)
  
  pushMatrix();
  translate(x + w/2, y + h/2, 0);
  
  // The rotations apply in this order, and changing it changes the drawn orientation for the same
  // angles.
  rotateX(radians(pitch));    // Pitch: rotación en eje X
  rotateY(radians(roll));     // Roll: rotación en eje Y
  rotateZ(radians(yaw));      // Yaw: rotación en eje Z
  
  noFill(); 
  stroke(200); strokeWeight(2);
  box(sx, sy, sz);
  
  popMatrix();
}

public void drawGraphSection() {
  float x = 40, y = 380, w = width/2 - 80, h = 180;
  noStroke(); fill(40,200); rect(x,y,w,h,8);
  textFont(fontH2); fill(200); textAlign(CENTER);
  text("Gráfico de Aceleración", x+w/2, y-10);
  
  // Ejes
  stroke(120);
  line(x, y+h/2, x+w, y+h/2);
  line(x, y, x, y+h);
  
  // Etiquetas eje X e Y
  noStroke(); 
  fill(200); 
  textFont(fontText);
  textAlign(CENTER); 
  text("Tiempo", x+w/2, y+h+25);
  
  pushMatrix();
  translate(x-35, y+h/2);
  rotate(-HALF_PI);
  String unit = useRaw ? "LSB" : "g";
  textAlign(CENTER);
  text("Valor ("+unit+")", 0, 0);
  popMatrix();
  
  // Determinar escala máxima para el gráfico
  float m = useRaw ? 16384 : 1.0f;
  
  // Dibujar curvas para cada eje
  if (showX) drawCurve(useRaw ? histAx : histAxG, color(255,0,0), x, y, w, h, m);
  if (showY) drawCurve(useRaw ? histAy : histAyG, color(0,255,0), x, y, w, h, m);
  if (showZ) drawCurve(useRaw ? histAz : histAzG, color(0,0,255), x, y, w, h, m);
}

public void drawServosMotorsPanel() {
  float x = width/2 + 10;
  float y = height/2 - 50;
  float w = width/2 - 40;
  float h = height - y - 20;
  
  noStroke(); 
  fill(40,200); 
  rect(x,y,w,h,8);
  
  textFont(fontH2); 
  fill(200); 
  textAlign(LEFT,CENTER);
  text("Control de Servos y Motores", x+20, y+30);
  
  // Los controles se dibujan por separado usando ControlP5
}

public void drawCalibrationBarFull() {
  // Fondo semitransparente
  fill(0,180); 
  rect(0, 0, width, height);
  
  float bw = width * 0.6f;
  float bh = 30;
  float bx = (width - bw)/2;
  float by = (height - bh)/2;
  // The fraction is clamped to 0..1. With calDur 9000, 4500 ms in gives 50%.
  float t = constrain((float)(millis()-calStart)/calDur, 0, 1);
  
  noStroke(); 
  fill(60); 
  rect(bx, by, bw, bh, 4);
  
  fill(0,150,250); 
  rect(bx, by, bw*t, bh, 4);
  
  fill(230); 
  textFont(fontText);
  textAlign(CENTER,CENTER);
  text("Calibrando giroscopio... " + parseInt(t*100) + "%", width/2, by+bh/2);
  
  // The overlay ends itself once the bar is full. draw() shows only this overlay until then.
  if (t >= 1) {
    calibrating = false;
  }
}

// Función para dibujar curvas en los gráficos
public synchronized void drawCurve(ArrayList<? extends Number> data, int c,
               float x, float y, float w, float h, float maxV) {
  // With one point, map() would divide by size()-1 = 0.
  if (data.size() < 2) return;
  stroke(c); 
  noFill();
  beginShape();
  for (int i = 0; i < data.size(); i++) {
    float v = data.get(i).floatValue();
    float xp = map(i, 0, data.size()-1, x, x+w);
    // The output range is inverted because screen y grows downward, so positive values plot
    // upward. map() does not clamp, so values beyond ±maxV are drawn outside the panel.
    float yp = map(v, -maxV, maxV, y+h, y);
    vertex(xp, yp);
  }
  endShape();
}

// Configurar controles de servos y motores
public void setupServosMotors() {
  int baseX = width/2 + 20;
  int y1 = height/2 + 40;
  
  // Sliders de servos
  cp5.addSlider("servo1Angle")
     .setLabel("Servo 1")
     .setRange(0, 180)
     .setValue(90)
     .setPosition(baseX, y1)
     .setSize(250, 15)
     .setFont(fontText);
     
  cp5.addSlider("servo2Angle")
     .setLabel("Servo 2")
     .setRange(0, 180)
     .setValue(90)
     .setPosition(baseX, y1+40)
     .setSize(250, 15)
     .setFont(fontText);
  
  // Selector de motor
  cp5.addDropdownList("motorSelect")
     .setLabel("Motor")
     .addItem("Motor 1", 0)
     .addItem("Motor 2", 1)
     .addItem("Ambos", 2)
     .setPosition(baseX, y1+80)
     .setSize(160, 60)
     .setItemHeight(18)
     .setBarHeight(18)
     .setFont(fontText);
  
  // Sliders de motores
  cp5.addSlider("motorVelocity")
     .setLabel("Potencia")
     .setRange(-255, 255)
     .setValue(0)
     .setPosition(baseX, y1+150)
     .setSize(250, 15)
     .setFont(fontText);
     
  cp5.addSlider("motorTime")
     .setLabel("Tiempo (ms)")
     .setRange(0, 5000)
     .setValue(1000)
     .setPosition(baseX, y1+190)
     .setSize(250, 15)
     .setFont(fontText);
}

// Callback para eventos Serial
public synchronized void serialEvent(Serial serial) {
  String line = serial.readStringUntil('\n');
  if (line == null) return;
  line = line.trim();
  
  // The prefix is ten characters long, so substring(10) keeps only the hex digits. These lines
  // start with "IR", so none of the branches below matches them.
  if (line.startsWith("IR raw: 0x")) {
    // Extraer el código después del prefijo
    String code = line.substring(10);
    irCodes.add(code);
    // Mantener sólo los últimos MAX_IR_CODES
    if (irCodes.size() > MAX_IR_CODES) {
      irCodes.remove(0);
    }
  }

  
  // Extraer todos los números en la línea
  ArrayList<String> nums = new ArrayList<String>();
  // Pulls every signed decimal out of the line in order, so "Pitch: -12.50 Roll: 3.1 Yaw: 0" gives
  // -12.50, 3.1 and 0. Each branch below reads fixed positions, so a line with fewer numbers than
  // it reads (cut off, e.g. the first one after opening the port) is skipped.
  Matcher m = Pattern.compile("[-]?\\d+\\.?\\d*").matcher(line);
  while (m.find()) nums.add(m.group());
  if (nums.size() < (line.startsWith("Temp") ? 1 : 3)) return;

  if (line.startsWith("Pitch:")) {
    pitch = Float.parseFloat(nums.get(0));
    roll = Float.parseFloat(nums.get(1));
    yaw = Float.parseFloat(nums.get(2));
  } 
  else if (line.startsWith("Accel")) {
    // Almacenar valores en g
    ax_g = Float.parseFloat(nums.get(0));
    ay_g = Float.parseFloat(nums.get(1));
    az_g = Float.parseFloat(nums.get(2));
    
    // Convertir a LSB para el historial (16384 LSB/g)
    ax = round(ax_g * 16384);
    histAx.add(ax);
    // Each history holds at most MAX_HISTORY samples. The oldest sample is dropped first.
    if (histAx.size() > MAX_HISTORY) histAx.remove(0);
    
    ay = round(ay_g * 16384);
    histAy.add(ay);
    if (histAy.size() > MAX_HISTORY) histAy.remove(0);
    
    az = round(az_g * 16384);
    histAz.add(az);
    if (histAz.size() > MAX_HISTORY) histAz.remove(0);
    
    // Historial en g
    histAxG.add(ax_g);
    if (histAxG.size() > MAX_HISTORY) histAxG.remove(0);
    
    histAyG.add(ay_g);
    if (histAyG.size() > MAX_HISTORY) histAyG.remove(0);
    
    histAzG.add(az_g);
    if (histAzG.size() > MAX_HISTORY) histAzG.remove(0);
  } 
  else if (line.startsWith("Gyro")) {
    gx = round(Float.parseFloat(nums.get(0)));
    gy = round(Float.parseFloat(nums.get(1)));
    gz = round(Float.parseFloat(nums.get(2)));
  } 
  else if (line.startsWith("Temp")) {
    temp = Float.parseFloat(nums.get(0));
  }
}

// ===== Eventos ControlP5 =====
public void calibrar(int value)                    {
  // The overlay restarts only when a port is open to receive the 'C'.
  if(port!=null){ port.write('C'); calibrating = true; calStart = millis(); }
}

public void servo1Angle(float a) {
  // parseInt truncates the slider value, so 90.7 becomes 90.
  servo1Angle = parseInt(a);
  if(port != null) {
    // Both angles are sent together, so each slider resends the other's last value.
    port.write("S," + servo1Angle + "," + servo2Angle + "\n");
  }
}

public void servo2Angle(float a) {
  servo2Angle = parseInt(a);
  if(port != null) {
    port.write("S," + servo1Angle + "," + servo2Angle + "\n");
  }
}

public void motorSelect(int idx) {
  motorSelect = idx;
  sendMotorCommand();
}

public void motorVelocity(float v) {
  motorVelocity = parseInt(v);
  sendMotorCommand();
}

public void motorTime(float t) {
  // Only the stored value changes here. It goes out with the next velocity or motor change.
  motorTime = parseInt(t);
}

public void sendMotorCommand() {
  // A command within 50 ms of the last send is held, and draw() sends the latest values once the
  // 50 ms have passed.
  motorPending = port != null;
  if(port != null && millis() - lastMotorSend > 50) {
    port.write("M," + motorVelocity + ","
            + motorTime     + ","
            + motorSelect   + "\n");
    lastMotorSend = millis();
    motorPending = false;
  }
}

public void openSerialPort(String portName){
  // The previous port is stopped first so that it is released before the new one opens.
  if(port!=null) port.stop();
  // The baud rate must match the device's.
  port = new Serial(this, portName, 115200);
  // Stale bytes are discarded. bufferUntil makes serialEvent fire once per complete line.
  port.clear(); 
  port.bufferUntil('\n');
}

public void serialPort(int idx){
  String[] list = Serial.list();
  if(idx>=0 && idx<list.length) openSerialPort(list[idx]);
}

public void showX(boolean v){ showX = v; }

public void showY(boolean v){ showY = v; }

public void showZ(boolean v){ showZ = v; }

public void useRaw(boolean v){ useRaw = v; }

public void settings() {
  // P3D is needed for the rotateX/Y/Z and box calls in drawCubePanel.
  size(1280, 720, P3D);
  smooth(8);
}

public static void main(String[] passedArgs) {
  // This name must match the class name for PApplet.main to start it.
  String[] appletArgs = { "Dashboard" };
  if (passedArgs != null) {
    PApplet.main(concat(appletArgs, passedArgs));
  } else {
    PApplet.main(appletArgs);
  }
}
}
