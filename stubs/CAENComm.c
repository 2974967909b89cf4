/* Stand-in for the native CAENComm library and the VME boards behind it: every function that
   caen.CAENComm binds, answering from up to eight simulated boards held in memory. */
#include <stdio.h>
#include <stdint.h>
#include <string.h>

#define RELEASE "stand-in 1.0"
#define MAX_BOARDS 8

enum { Success, VMEBusError = -1, InvalidParam = -4, InvalidLinkType = -5, InvalidHandler = -6,
       MaxDevicesError = -9, DeviceAlreadyOpen = -10, NotSupported = -11 };

static const char *errors[] = { "Operation completed successfully", "VME bus error",
    "Communication error", "Unspecified error", "Invalid parameter", "Invalid link type",
    "Invalid device handler", "Communication timeout", "Unable to open the requested device",
    "Maximum number of devices exceeded", "The device is already opened",
    "Not supported function", "There are no boards controlled by that bridge",
    "Communication terminated by the device" };

static struct board { int open, type, link, conet, base; } boards[MAX_BOARDS];

#define CHECK(h) if (h < 0 || h >= MAX_BOARDS || !boards[h].open) return InvalidHandler

int CAENComm_DecodeError(int error, char *string) {
    strcpy(string, error <= 0 && error > -14 ? errors[-error] : "Unknown error");
    return Success;
}

int CAENComm_OpenDevice(int type, int link, int conet, int base, int *handle) {
    int h = -1;
    if (type < 0 || type > 5) return InvalidLinkType;
    for (int i = MAX_BOARDS - 1; i >= 0; i--) {
        struct board *b = &boards[i];
        if (!b->open) h = i;
        else if (b->type == type && b->link == link && b->conet == conet && b->base == base)
            return DeviceAlreadyOpen;
    }
    if (h < 0) return MaxDevicesError;
    boards[h] = (struct board) { 1, type, link, conet, base };
    *handle = h;
    return Success;
}

int CAENComm_CloseDevice(int h) {
    CHECK(h);
    boards[h].open = 0;
    return Success;
}

int CAENComm_SWRelease(char *value) {
    strcpy(value, RELEASE);
    return Success;
}

int CAENComm_Info(int h, int id, char *value) {
    CHECK(h);
    if (id < 0 || id > 5) return InvalidParam;
    if (id == 0) sprintf(value, "%d", boards[h].link);
    else if (id == 2) sprintf(value, "%d", boards[h].conet);
    else if (id == 5) sprintf(value, "%d", h);
    else strcpy(value, RELEASE);
    return Success;
}

#define LATER(name, ...) int CAENComm_##name(__VA_ARGS__) { return NotSupported; }
LATER(Write32, int h, int a, int d)
LATER(Write16, int h, int a, short d)
LATER(Read32, int h, int a, int *d)
LATER(Read16, int h, int a, short *d)
LATER(MultiRead32, int h, int *a, int n, int *d, int *e)
LATER(MultiRead16, int h, int *a, int n, short *d, int *e)
LATER(MultiWrite32, int h, int *a, int n, int *d, int *e)
LATER(MultiWrite16, int h, int *a, int n, short *d, int *e)
LATER(BLTRead, int h, int a, int *d, int size, int *n)
LATER(MBLTRead, int h, int a, int *d, int size, int *n)
LATER(IRQEnable, int h)
LATER(IRQDisable, int h)
LATER(IRQWait, int h, int timeout)
LATER(VMEIRQCheck, int h, char *mask)
LATER(VMEIRQWait, int type, int link, int conet, char mask, int timeout, int *level)
LATER(VMEIACKCycle16, int h, int level, int *vector)
LATER(VMEIACKCycle32, int h, int level, int *vector)
LATER(IACKCycle, int h, int level, int *vector)
